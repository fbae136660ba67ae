/*
 * Builds one read-only view over the news feeds of the tabs that have a feed configuration, using
 * the last successful update each feed's provider holds. The constructor records feed URLs in tab
 * order, maps each URL to its tab and takes a single snapshot of the feeds. Every later call reads
 * only that snapshot. The articles and sections lists are built lazily on first access and drop
 * articles the exclusion policy rejects. The UUID lookups other than articleForUuid resolve an
 * article back to its feed URL, tab or provider and throw IllegalStateException when no snapshot
 * feed holds it.
 */
package fi.selbenix.maggio.library.news

import fi.selbenix.maggio.library.model.TabConfiguration
import fi.selbenix.maggio.library.news.configuration.NewsFeedClientConfiguration
import fi.selbenix.maggio.library.news.layouts.createDefaultSectionsFromItems
import fi.selbenix.maggio.library.paywall.NewsFeedAccessConfig
import java.util.UUID

class NewsFullArticlesFeedProvider(
    activeTabs: Array<TabConfiguration>,
    private val excludeArticlePolicy: (NewsArticle) -> Boolean = { false },
) : NewsFullArticlesProvider {

    // Follows tab order and skips tabs without a newsFeedConfig; if two tabs share a URL, the URL
    // appears twice here.
    private var activeFeedUrls: List<String> = emptyList()
    private val currentFeeds = HashMap<String, NewsFeed>()
    private val tabConfigurationsLookup = HashMap<String, TabConfiguration>()

    init {
        activeFeedUrls = activeTabs.mapNotNull {
            val newsFeedConfig = it.newsFeedConfig ?: return@mapNotNull null
            // When URLs repeat, the later tab overwrites the earlier one, so both entries resolve
            // to that last tab.
            tabConfigurationsLookup[newsFeedConfig.url] = it
            return@mapNotNull newsFeedConfig.url
        }
        activeFeedUrls.forEach {
            val configuration = tabConfigurationsLookup[it]
            val provider = NewsFeedProviderFactoryHolder.factory?.getNewsFeedProvider(url = it, configuration = configuration?.newsFeedConfig?.mergeConfig)
            // If no factory is set or the provider has no successful update, the URL gets no
            // snapshot and contributes no articles.
            provider?.lastSuccessfulUpdate?.let { newsFeed ->
                currentFeeds[it] = newsFeed
            }
        }
    }

    // Computed once, so access configs are stamped onto the shared article objects only on first
    // read.
    override val articles by lazy {
        activeFeedUrls.flatMap {
            val configuration = tabConfigurationsLookup[it]
            val newsFeed = currentFeeds[it]
            // The access config is written to every article of the feed before filtering, so
            // excluded articles get it too; with no tab config, free access falls back to false.
            newsFeed?.articles.orEmpty().also { articles ->
                articles.injectNewsFeedAccessConfig(
                    NewsFeedAccessConfig(
                        freeFullArticleAccess = configuration?.newsFeedConfig?.freeFullArticleAccess ?: false,
                        accessEntitlements = configuration?.newsFeedConfig?.accessEntitlementsList
                    )
                )
            }.asList()
        }.filter { article ->
            !excludeArticlePolicy(article)
        }
    }

    // Searches feeds in tab order without the exclusion policy and returns the first match, or
    // null.
    private fun firstArticleMatching(predicate: (NewsArticle) -> Boolean): NewsArticle? {
        for (url in activeFeedUrls) {
            val feed = currentFeeds[url] ?: continue
            for (article in feed.articles ?: arrayOf()) {
                if (predicate(article)) {
                    return article
                }
            }
        }
        return null
    }

    // One entry per non-empty feed plus one per titled section; positions follow the running article count.
    override val sections: List<TocViewEntry> by lazy {
        val sections = mutableListOf<TocViewEntry>()
        // Holds the number of included articles before the current point, so positions are
        // 1-based; a feed of three articles with an untitled one-article section and a "Sport"
        // section of two yields the tab entry at 1, "Sport" at 2, and the next feed starts at 4.
        var articleCount = 0
        activeFeedUrls.forEach {
            val feed = currentFeeds[it]
            val articlesOfFeed = feed?.articles?.toList()?.filter { article ->
                !excludeArticlePolicy(article)
            }

            val sectionsOfFeed = articlesOfFeed?.let { it1 -> createDefaultSectionsFromItems(it1) }.orEmpty()

            if (articlesOfFeed.orEmpty().isNotEmpty()) {
                val currentTabConfiguration = tabConfigurationsLookup[it]
                // Layout 0 marks a feed heading and layout 1 marks a section heading.
                sections.add(TocViewEntry(currentTabConfiguration?.name.orEmpty(), 0, articleCount + 1))
                sectionsOfFeed.forEach { section ->
                    if (section.title.isNotEmpty()) {
                        sections.add(TocViewEntry(title = section.title, layoutId = 1, position = articleCount + 1))
                    }
                    // Advances for untitled sections as well, so later positions still count their
                    // articles.
                    articleCount += section.articles.size
                }
            } else {
                articleCount += articlesOfFeed?.size ?: 0
            }
        }
        sections.toList()
    }

    private fun feedForArticle(articleUuid: UUID): NewsFeed {
        val err = IllegalStateException("article not found")
        val feedUrlForArticle = feedUrlForArticle(articleUuid)
        // Throws when the URL is found but the snapshot lookup returns null.
        return currentFeeds[feedUrlForArticle] ?: throw err
    }

    private fun feedProviderForArticle(articleUuid: UUID): NewsFeedProvider? {
        for (feedUrl in currentFeeds.keys) {
            val configuration = tabConfigurationsLookup[feedUrl]
            val newsFeedProvider = NewsFeedProviderFactoryHolder.factory?.getNewsFeedProvider(url = feedUrl, configuration = configuration?.newsFeedConfig?.mergeConfig)
            // Returns null as soon as no provider is available for the URL being checked, before
            // its articles are searched.
            newsFeedProvider ?: return null
            for (article in currentFeeds[feedUrl]?.articles ?: arrayOf()) {
                if (articleUuid == article.uuid()) {
                    return newsFeedProvider
                }
            }
        }
        throw IllegalStateException("article not found")
    }

    private fun feedUrlForArticle(articleUuid: UUID): String {
        val err = IllegalStateException("article not found")
        for (feedUrl in currentFeeds.keys) {
            val articles = currentFeeds[feedUrl]?.articles ?: arrayOf()
            for (article in articles) {
                if (articleUuid == article.uuid()) {
                    return feedUrl
                }
            }
        }
        throw err
    }

    override fun articleContentProviderForArticle(articleUuid: UUID): NewsArticleContentProvider? {
        // Resolving the provider first means a missing factory yields null here before
        // feedForArticle can throw.
        val newsFeedProvider = feedProviderForArticle(articleUuid) ?: return null
        val newsFeedArticleContentProvider = NewsFeedArticleContentProvider(newsFeedProvider)
        val feedForArticle = feedForArticle(articleUuid)
        // The feed's own CSS is copied so the full-HTML rendering uses that feed's styling.
        newsFeedArticleContentProvider.cssForFullHtmlContent = feedForArticle.configuration?.cssForFullHtmlContent
        return newsFeedArticleContentProvider
    }

    // The first feed in tab order with a matching publisherAnalyticsId wins, returned with its
    // tab's client configuration.
    fun articleForPublisherItemId(id: String): Pair<NewsArticle, NewsFeedClientConfiguration>? {
        for (configUrl in activeFeedUrls) {
            val feed = currentFeeds[configUrl] ?: continue
            val article = feed.articles?.find {
                it.publisherAnalyticsId() == id
            } ?: continue
            val newsFeedClientConfiguration = tabConfigurationsLookup[configUrl]?.newsFeedConfig ?: continue
            return article to newsFeedClientConfiguration
        }
        return null
    }

    override fun articleForUuid(uuid: UUID): NewsArticle? = firstArticleMatching { it.uuid() == uuid }

    override fun feedAssetDirForArticle(articleUuid: UUID): FeedAssetDir? {
        val feedProviderForArticle = feedProviderForArticle(articleUuid)
        // Null when no provider exists; throws when the article is in no feed.
        return feedProviderForArticle?.assetDir
    }

    override fun tabIdForArticle(article: NewsArticle): String? {
        val articleUuid = article.uuid()
        val feedUrl = feedUrlForArticle(articleUuid)
        // Throws when the article is in no feed, and null when its URL maps to no tab.
        return tabConfigurationsLookup[feedUrl]?.identifier
    }

    private fun Array<out NewsArticle>.injectNewsFeedAccessConfig(newsFeedAccessConfig: NewsFeedAccessConfig) = forEach {
        it.newsFeedAccessConfig = newsFeedAccessConfig
    }
}
