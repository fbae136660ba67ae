/*
 * Serves a fixed list of articles, all sharing one content provider and one asset directory. Each
 * lookup goes by uuid through articleForUuid, so content and assets are handed out only for uuids
 * that are in the list.
 */
package fi.selbenix.maggio.library.news.remote

import fi.selbenix.maggio.library.news.FeedAssetDir
import fi.selbenix.maggio.library.news.NewsArticle
import fi.selbenix.maggio.library.news.NewsArticleContentProvider
import fi.selbenix.maggio.library.news.NewsFullArticlesProvider
import fi.selbenix.maggio.library.news.TocViewEntry
import java.util.UUID

/** Articles fetched by id, shown on their own: no sections and no tab. */
class NewsFullRemoteArticlesProvider(
    override val articles: List<NewsArticle>,
    private val contentProvider: NewsArticleContentProvider,
    private val assetDir: FeedAssetDir,
) : NewsFullArticlesProvider {

    override val sections: List<TocViewEntry> = emptyList()

    /**
     * This is a linear scan. When uuids repeat, the first match wins, and an unknown uuid gives
     * null.
     */
    override fun articleForUuid(uuid: UUID): NewsArticle? = articles.firstOrNull { it.uuid() == uuid }

    override fun articleContentProviderForArticle(articleUuid: UUID): NewsArticleContentProvider? =
        contentProvider.takeIf { articleForUuid(articleUuid) != null }

    override fun feedAssetDirForArticle(articleUuid: UUID): FeedAssetDir? = assetDir.takeIf { articleForUuid(articleUuid) != null }

    /**
     * Always null, because these articles belong to no tab.
     */
    override fun tabIdForArticle(article: NewsArticle): String? = null
}
