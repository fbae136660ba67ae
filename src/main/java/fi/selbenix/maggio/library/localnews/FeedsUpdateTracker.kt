/*
 * Loads the content of several news feeds once all of them have finished updating. Construction
 * registers the tracker as a listener on every provider, and update() asks each provider to
 * refresh. Each callback records that URL's feed. When the number of recorded URLs equals the
 * number of providers, the content files are read on the filesystem executor and emitted in
 * provider order through one shared SingleSubject.
 */
package fi.selbenix.maggio.library.localnews

import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.Helpers
import fi.selbenix.common.Log
import fi.selbenix.maggio.library.news.NewsFeed
import fi.selbenix.maggio.library.news.NewsFeedProvider
import io.reactivex.Single
import io.reactivex.subjects.SingleSubject
import java.io.File
import java.util.concurrent.Executor

class FeedsUpdateTracker(private val feedProviders: List<NewsFeedProvider>) : NewsFeedProvider.NewsFeedUpdateListener {
    private val fsExecutor: Executor = ExecutorPool.fsExecutor
    /**
     * A SingleSubject succeeds once, so later subscribers only get that first list replayed.
     */
    private val single: SingleSubject<List<String>> = SingleSubject.create()
    /**
     * Keyed by URL, so a repeated callback for the same URL replaces its entry and does not count
     * twice.
     */
    private val updatedFeeds: MutableMap<String, NewsFeed> = LinkedHashMap()

    init {
        for (feedProvider in feedProviders) {
            feedProvider.addListener(this)
        }
    }

    private fun removeAsListener() {
        for (feedProvider in feedProviders) {
            feedProvider.removeListener(this)
        }
    }

    override fun onNewsFeedUpdated(url: String, feed: NewsFeed?) {
        // A null feed is stored as an empty NewsFeed so that provider still counts toward
        // completion.
        val newsFeed = feed ?: NewsFeed()
        updatedFeeds[url] = newsFeed
        // For example, with three providers the first two callbacks only log progress and the
        // third starts loading.
        if (updatedFeeds.size == feedProviders.size) {
            fsExecutor.execute {
                val resultFeeds = mutableListOf<String>()
                for (feedProvider in feedProviders) {
                    var feedContent: String? = null
                    val feed = updatedFeeds[feedProvider.feedUrl]
                    if (feed == null) {
                        continue
                    }
                    val contentFilePath = feed.contentFilePath
                    if (contentFilePath != null) {
                        feedContent = Helpers.loadStringFromDisk(File(contentFilePath))
                        if (feedContent == null) {
                            Log.warn("LocalNews: Data for feed @$contentFilePath couldn't be loaded")
                        }
                    } else {
                        Log.warn("LocalNews: Feed doesn't have content file")
                    }
                    // Feeds that have no file, or whose file fails to load, are skipped, so the
                    // list can be shorter than the provider count.
                    feedContent?.let { resultFeeds += it }
                }
                if (resultFeeds.isEmpty()) {
                    Log.warn("LocalNews: Data for feeds couldn't be loaded")
                }
                // The tracker stops listening before emitting, so later updates are ignored.
                removeAsListener()
                Log.debug("LocalNews: data size ${resultFeeds.size}")
                single.onSuccess(resultFeeds)
            }
        } else {
            Log.debug("LocalNews: waiting for feeds to finish, completed: ${updatedFeeds.size} of ${feedProviders.size}")
        }
    }

    fun update(): Single<List<String>> {
        feedProviders.forEach(NewsFeedProvider::update)
        return single
    }
}
