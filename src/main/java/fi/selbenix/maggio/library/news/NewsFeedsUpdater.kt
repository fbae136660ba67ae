/*
 * Preloads every news feed shown in the user's tabs plus the saved local feeds, then runs
 * completion on the main thread once all of them have reported back. Provider lookup and
 * preloading happen on the CPU executor. A single shared NewsFeedsUpdaterNewsProviderListener
 * counts the finished feeds.
 */
package fi.selbenix.maggio.library.news

import android.content.SharedPreferences
import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.UiThreadExecutor
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.localnews.LocalNewsFeedIdListManager
import java.util.concurrent.Executor

class NewsFeedsUpdater(
    private val userProfile: UserProfile,
    private val sharedPreferences: SharedPreferences,
) {

    private val backgroundExecutor: Executor = ExecutorPool.cpuExecutor
    internal val mainThreadExecutor = UiThreadExecutor

    fun updateNewsFeeds(completion: () -> Unit) {
        val tabs = userProfile.getTabConfigurationsFilteredWithTabGroups()?.toMutableList()

        // Even with no tab configuration, completion still runs, posted to the main thread.
        if (tabs == null) {
            mainThreadExecutor.execute {
                completion()
            }
            return
        }
        // Local news feeds are added to the tabs that are updated.
        val localFeedIdList = LocalNewsFeedIdListManager(sharedPreferences).ids
        // Each saved id is matched to the first tab configuration with that identifier, and ids
        // with no match are dropped.
        val tabConfigurations = localFeedIdList.mapNotNull { feedId ->
            userProfile.tabConfigurations?.firstOrNull { it.identifier == feedId }
        }
        tabs.addAll(tabConfigurations)
        backgroundExecutor.execute {
            val newsFeedUrls = ArrayList<String>()
            val newsProviders = ArrayList<NewsFeedProvider>()
            tabs.forEach { tabConfiguration ->
                tabConfiguration.newsFeedConfig?.let {
                    newsFeedUrls.add(it.url)
                    val newsProvider = NewsFeedProviderFactoryHolder.factory?.getNewsFeedProvider(it) ?: return@forEach
                    newsProviders.add(newsProvider)
                }
            }
            if (newsProviders.isEmpty()) {
                mainThreadExecutor.execute {
                    completion()
                }
            } else {
                val listener = NewsFeedsUpdaterNewsProviderListener(newsFeedUrls, this, completion, newsProviders)
                newsProviders.forEach {
                    it.addListener(listener)
                    it.preload()
                }
            }
            // Runs in both branches, after the preloads have started, with every collected feed
            // URL.
            NewsFeedProviderFactoryHolder.factory?.purgeOldFeedFolders(newsFeedUrls.toTypedArray())
        }
    }
}
