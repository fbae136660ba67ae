/*
 * Lets the article view reach the swiped articles and their sections, and look up an article by
 * UUID along with its content provider, asset folder and tab id, all as nullable results.
 */
package fi.selbenix.maggio.library.news

import java.util.UUID

/** The articles the article view swipes through, with their sections and files. */
interface NewsFullArticlesProvider {
    val articles: List<NewsArticle>
    val sections: List<TocViewEntry>
    fun articleForUuid(uuid: UUID): NewsArticle?
    fun articleContentProviderForArticle(articleUuid: UUID): NewsArticleContentProvider?
    fun feedAssetDirForArticle(articleUuid: UUID): FeedAssetDir?
    fun tabIdForArticle(article: NewsArticle): String?
}
