/*
 * Downloads each organization's issues list at the same time through the app's networking, merges
 * the lists in the order of the organizations list and saves the result on the file executor.
 * update queues every download and counts completions under a lock on the lists array. The
 * callback that brings the count to zero hands the merged list to save. save compares the SHA-1 of
 * the new file contents with the stored hash to decide whether to write. One failure fails the
 * shared result.
 */
package fi.selbenix.editions.internal.provider

import android.content.Context
import fi.selbenix.ads.interfaces.IAppdataNetworking
import fi.selbenix.common.Helpers
import fi.selbenix.common.StorageOption
import fi.selbenix.common.urldownload.URLDownload
import fi.selbenix.editions.internal.model.IssuesEtagStore
import fi.selbenix.editions.internal.util.DataStorage
import fi.selbenix.maggio.library.UserProfile
import io.reactivex.Single
import io.reactivex.subjects.SingleSubject
import java.io.IOException
import java.net.URL
import java.security.MessageDigest
import java.util.concurrent.Executor
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Builds the issues list from the editions service: one list per organization, from the url
 * template with %s for the organization, merged into the issues file. The file is written only
 * when the merged list differs from the one saved last (by its hash).
 */
class EditionsListProvider(
    private val context: Context,
    private val issueListUrlTemplate: String,
    private val organizations: List<String>,
    private val appdataNetworking: IAppdataNetworking,
    private val issuesEtagStore: IssuesEtagStore,
    private val issuesHashStore: UserProfile.IssuesHashStore,
    private val fileExecutor: Executor,
    private val storageLocationProvider: () -> StorageOption,
) {
    /**
     * Starts the update at once. The single is hot: it gives true when the issues file changed,
     * and fails when any organization's list could not be had.
     */
    fun update(): Single<Boolean> {
        val result = SingleSubject.create<Boolean>()
        // There is one slot per organization, so the merge keeps that order whatever order the
        // downloads finish in. With organizations [a, b] and b finishing first, b fills slot 1 and
        // the merged list still starts with a's issues.
        val lists = arrayOfNulls<JSONArray>(organizations.size)
        var remaining = organizations.size
        // With no organizations no download will ever complete, so an empty list is saved here.
        if (remaining == 0) {
            fileExecutor.execute { save(JSONArray(), result) }
        }
        // A template that does not form a valid URL throws out of update, after the downloads of
        // earlier organizations were already queued.
        organizations.forEachIndexed { index, organization ->
            val download = appdataNetworking.downloadToMemory(URL(String.format(issueListUrlTemplate, organization)))
            download.setListener(object : URLDownload.Listener() {
                override fun onCompletion(download: URLDownload, success: Boolean, error: Exception?) {
                    // Once one organization has failed the result is final, so the outcome of this
                    // download is dropped.
                    if (result.hasThrowable()) return
                    if (!success || download.getHttpStatusCode() != 200) {
                        result.onError(error ?: IOException("issue list of $organization: ${download.getHttpStatusCode()}"))
                        return
                    }
                    val parsed = try {
                        // A body without an issues array counts as an empty list. A body that is
                        // not JSON fails the update.
                        JSONObject(String(download.getDownloadedBytes())).optJSONArray("issues") ?: JSONArray()
                    } catch (e: JSONException) {
                        result.onError(e)
                        return
                    }
                    // The slot and the count change together under the lock, so exactly one
                    // callback sees the count reach zero and merges.
                    val last = synchronized(lists) {
                        lists[index] = parsed
                        --remaining == 0
                    }
                    if (last) {
                        val merged = JSONArray()
                        lists.forEach { list -> for (i in 0 until list!!.length()) merged.put(list.get(i)) }
                        // Hashing and writing run on the file executor, off the download callback.
                        fileExecutor.execute { save(merged, result) }
                    }
                }
            })
            appdataNetworking.queueDownload(download)
        }
        return result
    }

    private fun save(issues: JSONArray, result: SingleSubject<Boolean>) {
        val bytes = JSONObject().put("issues", issues).toString().toByteArray()
        // The hash is the SHA-1 of the exact bytes to be written, as lowercase hex.
        val hash = MessageDigest.getInstance("SHA-1").digest(bytes).joinToString("") { "%02x".format(it) }
        val file = DataStorage.issuesJsonFile(context, storageLocationProvider())
        // If the hash matches and the file is present, nothing is written, the ETag is kept and
        // the result is false. A missing file is written again even when the hash matches.
        if (hash == issuesHashStore.getHash() && file?.exists() == true) {
            result.onSuccess(false)
        } else if (file != null && Helpers.saveBytesToDisk(file, bytes)) {
            issuesHashStore.setHash(hash)
            // The anonymous issues request's ETag no longer describes the saved file.
            issuesEtagStore.setEtag(null)
            result.onSuccess(true)
        } else {
            result.onError(IOException("could not save the issues list"))
        }
    }
}
