/*
 * Combines a cached news feed with fresh downloads and sends each result to one listener.
 * Construction starts the cache load, whose callback seeds the etag, may announce the cached feed
 * and then releases any waiting download requests. A finished download is handled on the
 * file-system executor: the body passes through the optional merge step and the transformer, is
 * parsed and saved to the cache. The listener is then notified. The etag is shared state, written
 * by the cache callback and by each successful parse.
 */
package fi.selbenix.maggio.library.news

import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.Log
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.urldownload.URLDownload
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.SingleSubject
import java.util.concurrent.Executor

/**
 * Downloader for news feeds. This uses NewsFeedCache to load any previously downloaded
 * feeds and provides callbacks for feed downloads. On download or parsing errors the
 * listener receives the cached feed.
 *
 * Listener callbacks are called on listenerExecutor.
 */
class NewsFeedDownloader @JvmOverloads constructor(
    private val downloadQueue: IUrlDownloadQueue,
    private val feedDownload: URLDownload,
    internal val feedCache: NewsFeedCache,
    private val listener: Listener,
    private val mergeCaller: Single<MergeCaller>?,
    private val listenerExecutor: Executor,
    internal val feedTransFormer: FeedTransformer?,
    internal val feedId: String?,
    private val cacheCallbackExecutor: Executor = ExecutorPool.cpuExecutor,
    private val fsExecutor: Executor = ExecutorPool.fsExecutor
) : URLDownload.Listener() {

    interface Listener {
        fun onNewsFeedDownloaded(feed: NewsFeed?)
    }

    /**
     * Sent as If-None-Match. It is set only when the cache held both an etag and a feed, or after
     * a downloaded feed parses successfully.
     */
    internal var etag: String? = null

    /**
     * Emits once, after the cache load finishes. Subscribers that arrive later receive the value
     * at once, so download() calls made before the load ends are held until it does.
     */
    private val feedCacheLoaded = SingleSubject.create<Unit>()

    init {
        feedDownload.setListener(this)
        feedCache.load(cacheCallbackExecutor) {
            val feed = feedCache.cachedFeed
            // A cached feed without a stored etag is not announced here.
            if (feedCache.cachedResponseEtag != null && feed != null) {
                etag = feedCache.cachedResponseEtag
                notifyListener(feed)
            }
            feedCacheLoaded.onSuccess(Unit)
        }
    }

    /**
     * Notifies the provided listener on the [listenerExecutor]
     */
    internal fun notifyListener(feed: NewsFeed?) {
        listenerExecutor.execute {
            listener.onNewsFeedDownloaded(feed)
        }
    }

    private fun performDownload(forceRefresh: Boolean) {
        // With an etag the request is conditional. A reply other than 200 or 206, such as 304,
        // takes the else branch and re-sends the cached feed.
        etag?.let { feedDownload.setRequestHeader("If-None-Match", it) }
        if (forceRefresh) {
            downloadQueue.prioritizeDownloadWithCancellationOfPreviousInstances(feedDownload)
        }
        else {
            downloadQueue.queueDownload(feedDownload)
        }
    }

    fun download(forceRefresh: Boolean) {
        // Each call adds one subscription, so two early calls queue two downloads once loading
        // ends.
        feedCacheLoaded.subscribe { _, _ ->
            performDownload(forceRefresh)
        }
    }

    override fun onCompletion(download: URLDownload, success: Boolean, exception: Exception?) {
        fsExecutor.execute {
            if (success && (download.httpStatusCode == 200 || download.httpStatusCode == 206)) {
                try {
                    val downloadString = download.responseAsUTF8String
                    (mergeCaller?.flatMap { mc -> mc.tryMerge(downloadString) } ?: run {
                        Log.debug("No mergeCaller found in NewsFeedDownloader, using feed as-is")
                        // With no merge step, the raw response string is used unchanged.
                        Single.just(downloadString)
                    })
                        .observeOn(Schedulers.from(fsExecutor))
                        .subscribeBy(
                            onError = { mergingError ->
                                Log.error("Unexpected error from MergeCaller: $mergingError")
                                notifyListener(feedCache.cachedFeed)
                            },
                            onSuccess = { mergedResult ->
                                val postTransformResult = feedTransFormer?.transform(mergedResult, feedId) ?: mergedResult
                                try {
                                    val updatedFeed =
                                        NewsFeedParser.parseNewsFeed(postTransformResult)

                                    // The etag changes only after parsing succeeds, so a bad
                                    // response never pairs a new etag with the old cached feed.
                                    etag = download.etag
                                    // The untransformed merged text is what gets cached, because
                                    // load() applies the transformer again when it reads the
                                    // cache.
                                    feedCache.save(updatedFeed, mergedResult, postTransformResult, etag)
                                    notifyListener(updatedFeed)
                                } catch (parseException: Exception) {
                                    Log.error(parseException)
                                    notifyListener(feedCache.cachedFeed)
                                }
                            }
                        )
                } catch (mergingException: Exception) {
                    // This catches synchronous failures, such as reading the response or building
                    // the chain. Errors from the merge step arrive in onError instead.
                    Log.error(mergingException)
                    notifyListener(feedCache.cachedFeed)
                }
            } else {
                notifyListener(feedCache.cachedFeed)
            }
        }
    }
}
