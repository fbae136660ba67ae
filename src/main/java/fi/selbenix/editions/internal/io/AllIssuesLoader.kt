/*
 * Finds the issues file for the current storage option, parses it into MaggioIssue objects and
 * hands the list to the completion on mainExecutor. The storage option is read once per load and
 * used both for the file and for every issue's directory, so the two always agree.
 */
package fi.selbenix.editions.internal.io

import android.content.Context
import fi.selbenix.common.DateFormatProvider
import fi.selbenix.common.Helpers
import fi.selbenix.common.IntSize
import fi.selbenix.common.Log
import fi.selbenix.common.StorageOption
import fi.selbenix.editions.internal.catalog.MaggioIssue
import fi.selbenix.editions.internal.util.DataStorage
import java.util.UUID
import java.util.concurrent.Executor
import org.json.JSONArray
import org.json.JSONObject

/**
 * Reads and parses the issues list file that the sync saved. The file is read on
 * backgroundExecutor and the result delivered on mainExecutor: the issues, an empty list when no
 * file has been saved yet, or null when the file does not parse (onParseError runs first).
 */
class AllIssuesLoader(
    val context: Context,
    private val mainExecutor: Executor,
    private val backgroundExecutor: Executor,
    val storageLocationProvider: () -> StorageOption,
    private val onParseError: () -> Unit,
) {
    fun load(completion: (List<MaggioIssue>?) -> Unit) {
        backgroundExecutor.execute {
            // Read on the background thread at each load, so a change of storage takes effect on
            // the next load.
            val storageOption = storageLocationProvider()
            val file = DataStorage.issuesJsonFile(context, storageOption)
            // A missing file gives an empty list, which IssueCatalog treats as a successful load.
            val issues = if (file == null || !file.exists()) {
                emptyList()
            } else try {
                parseIssues(JSONObject(Helpers.loadStringFromDisk(file) ?: ""), storageOption)
            } catch (e: Exception) {
                Log.error("could not parse issues file", e)
                // Runs on the background thread, before the completion is posted with null.
                onParseError()
                null
            }
            // Posted in every case, so the completion runs exactly once per load.
            mainExecutor.execute { completion(issues) }
        }
    }

    private fun parseIssues(json: JSONObject, storageOption: StorageOption): List<MaggioIssue> {
        // A missing issues array parses as an empty list.
        val array = json.optJSONArray("issues") ?: JSONArray()
        // The result keeps file order; IssueCatalog sorts it by date afterwards.
        return (0 until array.length()).mapNotNull { i ->
            val issue = array.getJSONObject(i)
            // An issue without a valid guid cannot be stored or opened, so it is left out.
            val uuid = try { UUID.fromString(issue.getString("guid")) } catch (e: IllegalArgumentException) {
                Log.warn("invalid issue guid at index $i")
                return@mapNotNull null
            }
            // optInt gives 0 for a missing value, so a size is kept only when both are positive:
            // width 600 with no height gives null.
            val width = issue.optInt("cover_image_width")
            val height = issue.optInt("cover_image_height")
            // title, product_name and product_tag default to empty strings and free defaults to
            // false; the optional fields become null when absent.
            MaggioIssue(
                uuid = uuid,
                name = issue.optString("title"),
                product = issue.optStringOrNull("product"),
                productName = issue.optString("product_name"),
                productTag = issue.optString("product_tag"),
                organizationTag = issue.optStringOrNull("organization_tag"),
                publishDate = issue.optStringOrNull("publish_date")?.let { DateFormatProvider.parseRFC3339(it) },
                coverImageUrl = issue.optStringOrNull("cover_image_url"),
                coverImageSize = if (width > 0 && height > 0) IntSize(width, height) else null,
                description = issue.optStringOrNull("description"),
                purchasesDescription = issue.optStringOrNull("purchases_description"),
                singleProductIdentifier = issue.optStringOrNull("single_product_id"),
                bundleProductIdentifier = issue.optStringOrNull("bundle_product_id"),
                subscriptionProductIdentifiers = issue.optJSONArray("subscription_product_ids")
                    ?.let { ids -> Array(ids.length()) { ids.getString(it) } },
                isAvailableFree = issue.optBoolean("free"),
                manifestUrl = issue.optStringOrNull("manifest_url"),
                issueDir = DataStorage.issueDir(context, storageOption, uuid.toString()),
            )
        }
    }

    /**
     * isNull is true for an absent key and for JSON null alike, so either gives null, while a
     * present empty string stays empty.
     */
    private fun JSONObject.optStringOrNull(key: String): String? = if (isNull(key)) null else optString(key)
}
