/*
 * Finds a news article and its feed configuration by publisher item id across the feeds of all
 * tabs. findArticleForPublisherItemId first asks the current newsArticleProvider, and on a hit
 * calls resultHandler straight away. On a miss, updateFeeds starts an update of every feed
 * provider. After each update it rebuilds newsArticleProvider and searches again, reporting the
 * first hit once, or null and null once all feeds have reported without a hit.
 */
package fi.selbenix.maggio.library.news

import fi.selbenix.maggio.library.model.TabConfiguration
import fi.selbenix.maggio.library.news.configuration.NewsFeedClientConfiguration

class PushNewsArticleProvider(val tabConfigurations: Array<TabConfiguration>) {
    private val newsFeedProviderFactoryHolder = NewsFeedProviderFactoryHolder
    var newsArticleProvider = NewsFullArticlesFeedProvider(tabConfigurations)

    private fun updateFeeds(publisherItemId: String, resultHandler: (NewsArticle?, NewsFeedClientConfiguration?) -> Unit) {
        // This flag stops resultHandler from being called again after a hit, when later feeds
        // finish their updates.
        var finished = false
        val newsFeedConfigurations = tabConfigurations.mapNotNull(TabConfiguration::newsFeedConfig)
        // Configurations with no factory or no provider are dropped. If none remain, no update
        // starts and resultHandler is not called.
        val newsFeedProviders = newsFeedConfigurations.mapNotNull { newsFeedProviderFactoryHolder.factory?.getNewsFeedProvider(it) }
        // This tracks which providers have reported. For example, if three feeds are updating and
        // the second one finds the article, the third still sets its flag but no further search
        // runs.
        val progress = newsFeedProviders.map { it to false }.toMap().toMutableMap()

        for (newsFeedProvider in newsFeedProviders) {
            newsFeedProvider.addListener(object: NewsFeedProvider.NewsFeedUpdateListener {
                override fun onNewsFeedUpdated(feedUrl: String, newsFeed: NewsFeed?) {
                    // The listener removes itself, so each lookup reacts to only one update per
                    // provider.
                    newsFeedProvider.removeListener(this)
                    progress[newsFeedProvider] = true

                    if (!finished) {
                        newsArticleProvider = NewsFullArticlesFeedProvider(tabConfigurations)

                        val articleConfig = newsArticleProvider.articleForPublisherItemId(publisherItemId)
                        if (articleConfig != null) {
                            resultHandler(articleConfig.first, articleConfig.second)
                            finished = true
                        } else if (!progress.values.contains(false)) {
                            // None found from feeds
                            resultHandler(null, null)
                        }
                    }
                }
            })

            // The update starts only after the listener is attached, so a result that arrives
            // quickly is not missed.
            newsFeedProvider.update()
        }
    }

    fun findArticleForPublisherItemId(publisherItemId: String, resultHandler: (NewsArticle?, NewsFeedClientConfiguration?) -> Unit) {
        val articleConfig = newsArticleProvider.articleForPublisherItemId(publisherItemId)
        if (articleConfig != null) {
            resultHandler(articleConfig.first, articleConfig.second)
            return
        } else {
            // Refresh all feeds to find the article
            updateFeeds(publisherItemId, resultHandler)
        }
    }
}
