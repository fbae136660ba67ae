/*
 * Keeps the latest successfully downloaded news feed for one URL and notifies registered listeners
 * whenever a download finishes. A downloader built by the supplied factory reports back through
 * onNewsFeedDownloaded. That callback stores a non-null feed, schedules removal of stale article
 * asset folders on the background executor, and notifies listeners with the last good feed.
 * preload and update start downloads, while the optional coordinators fetch article assets and
 * front images.
 */
package fi.selbenix.maggio.library.news

import fi.selbenix.common.Helpers
import nl.komponents.kovenant.Promise
import java.io.File
import java.util.concurrent.Executor

class NewsFeedProvider(
    val feedUrl: String,
    val assetDir: FeedAssetDir,
    private val frontImagesDownloadCoordinator: NewsFeedFrontImagesDownloadCoordinator?,
    val newsFeedAssetsDownloadCoordinator: NewsFeedAssetsDownloadCoordinator?,
    private val backgroundExecutor: Executor,
    newsFeedDownloaderFactory: (NewsFeedDownloader.Listener) -> NewsFeedDownloader,
) : NewsFeedDownloader.Listener {

    interface NewsFeedUpdateListener {
        fun onNewsFeedUpdated(url: String, feed: NewsFeed?)
    }

    /**
     * Replaced only by a non-null download result, so a failed download leaves the previous feed
     * in place.
     */
    var lastSuccessfulUpdate: NewsFeed? = null
        private set

    /**
     * Set only by preload and cleared on every download callback; update() starts a download
     * without setting it.
     */
    private var updating = false
    private val newsFeedUpdateListeners = ArrayList<NewsFeedUpdateListener>()
    private val newsFeedDownloader = newsFeedDownloaderFactory(this)

    private fun postFeedUpdated(feed: NewsFeed?) {
        // Iterates over a copy so that a listener can remove itself from inside its callback
        // without disturbing the loop.
        val listeners = ArrayList(newsFeedUpdateListeners)
        listeners.forEach {
            it.onNewsFeedUpdated(feedUrl, feed)
        }
    }

    // Deletes asset directories of articles no longer in the feed, keeping the cache and front image directories.
    private fun purgeAssets(articles: Array<NewsArticle>?) {
        if (articles == null) {
            return
        }
        backgroundExecutor.execute {
            val assetsToPurge = articles.map {
                val path = assetDir.assetDirPathForArticle(it.uuid().toString())
                File(path)
            }
            // A folder is kept only when its File equals the path built for a current article or
            // it has one of the three reserved names.
            File(assetDir.feedBaseDir).listFiles()?.forEach {
                if (!assetsToPurge.contains(it) &&
                    it.name != "feed_cache" &&
                    it.name != "feed_cache-transformed" &&
                    it.name != "front_images"
                ) {
                    Helpers.deleteDirectory(it)
                }
            }
        }
    }

    private fun updateContent(downloadNow: Boolean) {
        newsFeedDownloader.download(downloadNow)
    }

    fun addListener(listener: NewsFeedUpdateListener) {
        newsFeedUpdateListeners.add(listener)
    }

    fun downloadArticleAssets(
        article: NewsArticle,
        assetType: NewsArticleAssetType,
        shouldForceDownload: Boolean,
    ): Promise<Unit, Exception> = newsFeedAssetsDownloadCoordinator?.downloadArticleAssets(article, assetType, shouldForceDownload)
        ?: Promise.ofSuccess(Unit)

    fun downloadSectionFrontPhotos(shouldForceDownload: Boolean): Promise<Unit, Exception>? {
        // Returns null when no feed has been downloaded yet or when there is no front images
        // coordinator.
        val articles = lastSuccessfulUpdate?.articles ?: return null
        return frontImagesDownloadCoordinator?.downloadFrontImages(articles, shouldForceDownload)
    }

    override fun onNewsFeedDownloaded(feed: NewsFeed?) {
        updating = false
        if (feed != null) {
            lastSuccessfulUpdate = feed
        }
        purgeAssets(lastSuccessfulUpdate?.articles)
        postFeedUpdated(lastSuccessfulUpdate)
    }

    fun preload() {
        if (updating) {
            return
        }
        updating = true
        updateContent(false)
    }

    fun removeListener(listener: NewsFeedUpdateListener) {
        newsFeedUpdateListeners.remove(listener)
    }

    fun update() {
        updateContent(true)
    }

    fun updateOnlyIfNoContent(updateNow: Boolean) {
        // If nothing is cached but a download is running, this does nothing, and listeners hear
        // from onNewsFeedDownloaded when it finishes. If content is cached, listeners receive the
        // stored feed again at once.
        if (lastSuccessfulUpdate == null && !updating) {
            if (updateNow) {
                updateContent(true)
            } else {
                preload()
            }
        } else if (lastSuccessfulUpdate != null) {
            postFeedUpdated(lastSuccessfulUpdate)
        }
    }
}
