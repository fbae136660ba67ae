/*
 * Implements NewsArticleContentProvider by passing every asset request to the download
 * coordinator.
 */
package fi.selbenix.maggio.library.news.remote

import fi.selbenix.maggio.library.news.NewsArticle
import fi.selbenix.maggio.library.news.NewsArticleAssetType
import fi.selbenix.maggio.library.news.NewsArticleContentProvider
import fi.selbenix.maggio.library.news.NewsFeedAssetsDownloadCoordinator

/** Downloads the files of an article fetched by id, which belongs to no feed. */
class NewsRemoteArticleContentProvider(
    private val downloadCoordinator: NewsFeedAssetsDownloadCoordinator,
) : NewsArticleContentProvider {

    /**
     * Starts as null and keeps whatever a caller sets.
     */
    override var cssForFullHtmlContent: String? = null

    override fun downloadAssetsForArticle(article: NewsArticle, assetType: NewsArticleAssetType, completion: (success: Boolean) -> Unit) {
        // Concurrent assets are always limited here. The completion is passed on unchanged, so the
        // coordinator reports the result.
        downloadCoordinator.downloadAssetsForArticle(article, assetType, limitConcurrentAssets = true, completion = completion)
    }
}
