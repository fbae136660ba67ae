/*
 * Downloads feed assets for offline use, one task at a time, when the offline download mode and
 * the network allow it. Each registered feed provider reports updates through onNewsFeedUpdated.
 * Each update queues a per-URL manifest of tasks: front photos first, then assets, HTML photos and
 * gallery photos for each article. startNextCacheTask starts the first task of the first non-empty
 * manifest. Each task's completion clears isExecutingTask and calls startNextCacheTask again, so
 * downloads run in a chain.
 */
package fi.selbenix.maggio.library.news

import fi.selbenix.common.Log
import fi.selbenix.common.networking.NetworkStateProvider
import fi.selbenix.maggio.library.news.model.NewsOfflineDownloadMode
import nl.komponents.kovenant.Promise
import nl.komponents.kovenant.ui.alwaysUi

class NewsOfflineCacher(
    private val networkStateProvider: Function0<NetworkStateProvider>,
    private val offlineDownloadModeProvider: Function0<NewsOfflineDownloadMode>
) : NewsFeedProvider.NewsFeedUpdateListener {

    /**
     * Shared by all tasks: set when a task starts and cleared in its completion. While it is set,
     * startNextCacheTask starts nothing.
     */
    internal var isExecutingTask: Boolean = false
    private val newsFeedProviders = HashMap<String, NewsFeedProvider>()
    /**
     * LinkedHashMap iterates in insertion order, so earlier feeds drain first. Re-putting an
     * existing URL keeps its place.
     */
    private val feedQueue = LinkedHashMap<String, NewsOfflineCacheManifest>()

    private fun createCacheManifest(
        leadSectionUrl: String,
        newNewsFeed: NewsFeed?
    ) {
        val existingManifest: NewsOfflineCacheManifest? = feedQueue.get(leadSectionUrl)
        // An equal feed keeps its current queue, so repeated updates don't restart downloads
        // already queued.
        if (existingManifest != null && existingManifest.feed == newNewsFeed)
            return

        // A null feed drops the pending queue. A task already running still completes and chains
        // on to other feeds.
        if (newNewsFeed == null) {
            feedQueue.remove(leadSectionUrl)
            return
        }

        // With no provider for the URL nothing new is queued, and any older manifest for it stays.
        val newsFeedProvider = newsFeedProviders.get(leadSectionUrl) ?: return
        val feedManifest = NewsOfflineCacheManifest(feed = newNewsFeed)
        feedQueue.put(leadSectionUrl, feedManifest)

        feedManifest.pushTask(createTask { completion ->
            newsFeedProvider.downloadSectionFrontPhotos(
                false
            ).guarantee(completion)
        })

        // For a feed with 2 articles the manifest holds 1 + 3×2 = 7 tasks.
        newNewsFeed.articles?.forEach { article ->
            feedManifest.pushTask(createTask { completion ->
                newsFeedProvider.downloadArticleAssets(
                    article,
                    NewsArticleAssetType.ASSETS,
                    false
                ).guarantee(completion)
            })
            feedManifest.pushTask(createTask { completion ->
                newsFeedProvider.downloadArticleAssets(
                    article,
                    NewsArticleAssetType.PHOTOS_REQUIRED_BY_HTML,
                    false
                ).guarantee(completion)
            })
            feedManifest.pushTask(createTask { completion ->
                newsFeedProvider.downloadArticleAssets(
                    article,
                    NewsArticleAssetType.GALLERY_PHOTOS,
                    false
                ).guarantee(completion)
            })
        }
    }

    private fun createTask(task: (() -> Unit) -> Unit): NewsOfflineCacheTask {
        return NewsOfflineCacheTask {
            // Only a warning: the task still starts.
            if (isExecutingTask) {
                Log.warn { "Is already executing task" }
            }
            isExecutingTask = true
            task.invoke {
                isExecutingTask = false
                startNextCacheTask()
            }
        }
    }

    /**
     * In WIFI mode this is read from the current network state each time it is checked.
     */
    private val shouldCache: Boolean
        get() = when (offlineDownloadModeProvider.invoke()) {
            NewsOfflineDownloadMode.NEVER -> false
            NewsOfflineDownloadMode.WIFI -> networkStateProvider.invoke().isWifiAvailable
            NewsOfflineDownloadMode.ALWAYS -> true
        }

    // Runs the completion once the promise settles, or right away when there is nothing to wait for
    private fun Promise<Unit, Exception>?.guarantee(function: () -> Unit) {
        if (this != null) {
            alwaysUi(function)
        } else {
            function()
        }
    }

    internal fun startNextCacheTask() {
        // When caching is disallowed, the queue is kept but the chain stops. It resumes at the
        // next feed update.
        if (!shouldCache || isExecutingTask) {
            return
        }

        for (entry in feedQueue) {
            val feedManifest: NewsOfflineCacheManifest = entry.value

            if (!feedManifest.isEmpty) {
                val nextTask = feedManifest.popTask()
                nextTask.start()
                return
            }
        }
    }

    fun addFeed(url: String, feedProvider: NewsFeedProvider) {
        newsFeedProviders.put(url, feedProvider)
        feedProvider.addListener(this)
    }

    override fun onNewsFeedUpdated(url: String, feed: NewsFeed?) {
        createCacheManifest(url, feed)
        startNextCacheTask()
    }

    class NewsOfflineCacheTask(
        private val task: () -> Unit
    ) {
        fun start() {
            task.invoke()
        }
    }

    class NewsOfflineCacheManifest(
        val feed: NewsFeed
    ) {
        private val tasks = ArrayList<NewsOfflineCacheTask>()

        val isEmpty: Boolean
            get() = tasks.isEmpty()


        /**
         * first() throws on an empty list, so callers check isEmpty first.
         */
        fun popTask(): NewsOfflineCacheTask {
            val task = tasks.first()
            tasks.removeAt(0)
            return task
        }

        fun pushTask(task: NewsOfflineCacheTask) {
            tasks.add(task)
        }
    }
}
