/*
 * Supplies article content by handing asset downloads to the feed provider's download coordinator,
 * when one exists.
 */
package fi.selbenix.maggio.library.news

class NewsFeedArticleContentProvider(private val feedProvider: NewsFeedProvider) : NewsArticleContentProvider {

    override var cssForFullHtmlContent: String? = null

    override fun downloadAssetsForArticle(article: NewsArticle, assetType: NewsArticleAssetType, completion: (success: Boolean) -> Unit) {
        val downloadCoordinator = feedProvider.newsFeedAssetsDownloadCoordinator
        // Without a coordinator there is nothing to fetch, so callers are told success at once.
        if (downloadCoordinator == null) {
            completion(true)
        } else {
            downloadCoordinator.downloadAssetsForArticle(article, assetType, limitConcurrentAssets = true, completion = { success -> completion(success) })
        }
    }
}
