package fi.selbenix.maggio.library.news

import fi.selbenix.maggio.library.news.configuration.NewsArticlesDisplayConfiguration
import java.net.URL

/**
 * This information is needed to display articles that are not part of an issue.
 */
data class RemoteArticlesConfig(
    /**
     * The base URL for downloading articles from.
     */
    val remoteArticlesDownloadBaseUrl: URL,
    /**
     * Display configuration used for single articles.
     */
    val singleArticleDisplayConfiguration: NewsArticlesDisplayConfiguration
)
