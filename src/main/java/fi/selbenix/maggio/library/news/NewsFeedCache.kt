package fi.selbenix.maggio.library.news

import com.google.gson.Gson
import fi.selbenix.common.Helpers
import fi.selbenix.common.Log
import java.io.File
import java.util.concurrent.Executor

/**
 * Keeps a downloaded feed on disk as a JSON object holding the raw response text and its etag at
 * cacheFilePath. The transformed text goes to a sibling file whose name ends in "-transformed".
 */
class NewsFeedCache(
    private val cacheFilePath: String,
    private val fsExecutor: Executor,
    private val feedTransformer: FeedTransformer?,
    private val feedId: String?
) {

    private val RESPONSE_KEY = "response_key"
    private val ETAG_KEY = "etag_key"

    /**
     * This is a cached instance of a previously loaded NewsFeed. Calling
     * load() will attempt to populate this field. Failing to parse the
     * NewsFeed stored on disk leaves this field unchanged.
     *
     * This can also be set manually through calling save(). Typically used
     * after a succesfull download of a feed.
     */
    var cachedFeed: NewsFeed? = null

    /**
     * This is the cached etag from a previously downloaded feed. Calling
     * load() will attempt to populate this field.
     *
     * This can also be set manually through calling save(). Typically used
     * after a successful download of a feed.
     */
    var cachedResponseEtag: String? = null

    private fun transformedFilePath(): String {
        // Transformed news feed saved in a different file in the same folder
        return "${cacheFilePath}-transformed"
    }

    /**
     * Starts the process of loading NewsFeed data from disk in background. Calls
     * the completion handler once the data has been loaded from disk and parsed.
     *
     * Upon completion:
     *   - cachedFeed will contain the parsed NewsFeed object if parsing was successful,
     *     unchanged otherwise.
     *   - cachedResponseEtag will contain the cached etag from disk, if previously downloaded.
     *     Null if not. This etag is not verified in any way in this class.
     */
    fun load(callbackExecutor: Executor, completion: () -> Unit) {
        fsExecutor.execute {
            // A missing or unreadable file gives null. Nothing is parsed then, but completion
            // still runs.
            val jsonText = Helpers.loadStringFromDisk(File(cacheFilePath))

            jsonText?.let {
                var transformedJsonText: String? = null
                try {
                    // The stored response is the untransformed text, so the transformer runs again
                    // on every load.
                    val jsonAny = Gson().fromJson(it, HashMap::class.java) as HashMap<String, Any?>
                    // The etag is set before parsing, so a parse failure can leave a fresh etag
                    // next to an unchanged cachedFeed.
                    cachedResponseEtag = jsonAny[ETAG_KEY] as String?
                    transformedJsonText = transformJsonText(jsonAny[RESPONSE_KEY] as String?)
                    cachedFeed = NewsFeedParser.parseNewsFeed(transformedJsonText)

                    // The transformed file is rewritten on each load, and the feed's
                    // contentFilePath points at it.
                    val transformedFile = File(transformedFilePath())
                    transformedJsonText?.let { jsonText ->
                        if (!Helpers.saveStringToDisk(
                                transformedFile,
                                jsonText,
                            )
                        ) {
                            Log.debug("Error saving feed transformed file")
                        }
                    }

                    cachedFeed?.let { feed ->
                        feed.contentFilePath = transformedFile.absolutePath
                    }
                } catch (e: Exception) {
                    Log.warn(e.toString())
                }
            }
            // Always runs, whether the file was missing, parsed or failed.
            callbackExecutor.execute { completion() }
        }
    }

    /**
     * Transforms the given [jsonText] using the provided [feedTransformer]. If
     * no transformer is defined, returns the unmodified [jsonText].
     */
    private fun transformJsonText(jsonText: String?): String? {
        // A transformer that returns null falls back to the untransformed text.
        return jsonText?.let { feedTransformer?.transform(it, feedId) ?: it }
    }

    /**
     * Saves the provided NewsFeed and responseString to disk. This
     * call will immediately set both cachedFeed and cachedResponseEtag properties
     * to the provided values.
     *
     * Note that the responseString is dumped to disk as-is without any verification.
     * No checks are performed to identify whether the responseString contains the
     * expected data of the NewsFeed parameter.
     */
    fun save(feed: NewsFeed, responseString: String, transformedString: String, cachedResponseEtag: String?) {
        // Unlike load(), this sets the fields and writes the files on the calling thread.
        cachedFeed = feed
        this.cachedResponseEtag = cachedResponseEtag

        val transformedFilePath = File(transformedFilePath())
        cachedFeed?.let { feed ->
            feed.contentFilePath = transformedFilePath.absolutePath
        }

        val gsonMap = mapOf(
            RESPONSE_KEY to responseString,
            ETAG_KEY to cachedResponseEtag
        )

        // The response is stored as a string value, so it is escaped inside the outer JSON object.
        val feedJson = Gson().toJson(gsonMap, HashMap::class.java)
        val cacheFile = File(cacheFilePath)
        // Both files share this directory, so one mkdirs covers both writes.
        cacheFile.parentFile?.mkdirs()
        if (!Helpers.saveStringToDisk(cacheFile, feedJson))
            Log.debug("Error saving feed cache file")
        // Runs even if the first write failed. Failures are only logged, never thrown.
        if (!Helpers.saveStringToDisk(transformedFilePath, transformedString))
            Log.debug("Error saving feed transformed file")
    }
}
