package fi.selbenix.maggio.library.bookmarks

import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import fi.selbenix.common.Log
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.urldownload.URLDownload
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.io.AuthorizationTokenRefresher

import java.net.URL

/**
 * The signed-in user's issue page bookmarks on the bookmarks server: a GET of the URL gives the
 * list as JSON, a POST of {"remove": {issue_uuid, page_number}} removes one. A 401 refreshes the
 * authorization once and tries again. The last list is kept in shared preferences.
 */
class BookmarksProvider(
    private val url: URL,
    private val downloadQueue: IUrlDownloadQueue,
    private val preferences: SharedPreferences,
    private val userProfile: UserProfile,
    private val authorizationTokenRefresher: AuthorizationTokenRefresher,
) {
    private val gson = Gson()
    private val mainHandler = Handler(Looper.getMainLooper())

    val lastBookmarks: List<Bookmark>?
        get() = preferences.getString(LAST_BOOKMARKS_KEY, null)?.let { parse(it) }

    fun refresh() {
        load { }
    }

    /**
     * completion gets the list, or null when it could not be had; on the main thread.
     */
    fun load(completion: (List<Bookmark>?) -> Unit) {
        request(null, true) { download ->
            val bookmarks = download?.let { parse(String(it.downloadedBytes ?: ByteArray(0), Charsets.UTF_8)) }
            if (bookmarks != null) {
                preferences.edit().putString(LAST_BOOKMARKS_KEY, gson.toJson(bookmarks)).apply()
            }
            completion(bookmarks)
        }
    }

    fun removeBookmark(pageNumber: Int, issueUuid: String, completion: (Boolean) -> Unit) {
        val body = gson.toJson(mapOf("remove" to mapOf("issue_uuid" to issueUuid, "page_number" to pageNumber)))
        request(body, true) { download ->
            if (download != null) {
                lastBookmarks?.let { list ->
                    val rest = list.filterNot { it.issueUuid == issueUuid && it.pageNumber == pageNumber }
                    preferences.edit().putString(LAST_BOOKMARKS_KEY, gson.toJson(rest)).apply()
                }
            }
            completion(download != null)
        }
    }

    private fun request(body: String?, mayRefresh: Boolean, completion: (URLDownload?) -> Unit) {
        val authorization = userProfile.authorization
        if (authorization == null) {
            completion(null)
            return
        }
        val download = downloadQueue.urlDownloadFactory.downloadToMemory(url)
        download.setRequestHeader("Authorization", authorization)
        if (body != null) {
            download.requestMethod = URLDownload.RequestMethod.POST
            download.setRequestHeader("Content-Type", "application/json")
            download.bytesToUpload = body.toByteArray(Charsets.UTF_8)
        }
        download.setListener(object : URLDownload.Listener() {
            override fun onCompletion(download: URLDownload, success: Boolean, error: Exception?) {
                mainHandler.post {
                    when {
                        success && download.httpStatusCode == 200 -> completion(download)
                        download.httpStatusCode == 401 && mayRefresh ->
                            authorizationTokenRefresher.refresh { refreshed ->
                                if (refreshed) request(body, false, completion) else completion(null)
                            }
                        else -> {
                            Log.warn("Bookmarks request failed, HTTP status ${download.httpStatusCode}")
                            completion(null)
                        }
                    }
                }
            }
        })
        downloadQueue.queueDownload(download)
    }

    private fun parse(json: String): List<Bookmark>? = try {
        gson.fromJson<List<Bookmark>>(json, object : TypeToken<List<Bookmark>>() {}.type)
    } catch (e: Exception) {
        Log.error("Could not parse bookmarks", e)
        null
    }

    private companion object {
        const val LAST_BOOKMARKS_KEY = "fi.selbenix.maggio.library.bookmarks.BookmarksProvider.LAST_BOOKMARKS"
    }
}
