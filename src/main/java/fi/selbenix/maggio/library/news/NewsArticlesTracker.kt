/*
 * Finds a news article by UUID in the feeds behind the given tab configurations. If none match, it
 * falls back to the last remote article downloaded. Tabs without a feed URL are skipped. Tabs for
 * which the factory gives no provider are skipped, as are feeds with no successful update. The
 * first match in tab order wins.
 */
package fi.selbenix.maggio.library.news

import fi.selbenix.maggio.library.model.TabConfiguration
import java.util.UUID

class NewsArticlesTracker(private val tabConfigurations: Array<TabConfiguration>) {

    /**
     * If the holder's factory is null, no feed is searched and only the remote fallback can match.
     */
    private val newsFeedProviderFactoryHolder: NewsFeedProviderFactoryHolder = NewsFeedProviderFactoryHolder

    var latestRemoteArticleDownloaded: NewsArticle? = null

    /**
     * A null UUID returns null at once.
     */
    fun findArticle(articleUUID: UUID?): ArticleSearchResult? {
        val articleUUID = articleUUID ?: return null

        tabConfigurations
            .mapNotNull<TabConfiguration, Pair<String, TabConfiguration>> { configuration ->
                configuration.newsFeedConfig?.url?.let { it to configuration }
            }
            .mapNotNull<Pair<String, TabConfiguration>, Pair<NewsFeedProvider, TabConfiguration>> { (url, tabConfiguration) ->
                newsFeedProviderFactoryHolder.factory?.getNewsFeedProvider(
                    url,
                    tabConfiguration.newsFeedConfig?.mergeConfig
                )?.let { it to tabConfiguration }
            }
            .forEach { (provider, tabConfiguration) ->
                val update = provider.lastSuccessfulUpdate ?: return@forEach
                val article = update.articles?.firstOrNull { it.uuid() == articleUUID } ?: return@forEach
                // Returns from findArticle itself, not just the lambda, so later tabs are not
                // searched.
                return ArticleSearchResult(article, tabConfiguration)
            }

        // This result carries no tab configuration. The result is null when no remote article is
        // stored or its UUID differs.
        return latestRemoteArticleDownloaded.takeIf { it?.uuid() == articleUUID }?.let { ArticleSearchResult(it, null) }
    }

    companion object {
        /**
         * Shared instance, null until some caller assigns it.
         */
        var configuredInstance: NewsArticlesTracker? = null
    }
}
