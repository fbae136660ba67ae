/*
 * Pairs a found news article with its tab configuration, which may be null.
 */
package fi.selbenix.maggio.library.news

import fi.selbenix.maggio.library.model.TabConfiguration

data class ArticleSearchResult(val article: NewsArticle, val tabConfig: TabConfiguration?)
