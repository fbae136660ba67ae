/*
 * Runs asset fetches for news articles. Work starts on the background executor, and a provider
 * made by the factory does the fetch. Results come back on the main-thread executor, where the
 * article's tried flag is set before the optional completion runs.
 */
package fi.selbenix.maggio.library.news

import fi.selbenix.maggio.library.news.asset.NewsArticleAssetProvider
import java.util.concurrent.Executor

class NewsFeedAssetDownloader(private val assetProviderFactory: (article: NewsArticle, assetType: NewsArticleAssetType) -> NewsArticleAssetProvider,
                              private var backgroundExecutor: Executor,
                              internal val mainThreadExecutor: Executor)
{
    /**
     * Marks that an attempt was made, whatever its outcome; gallery photos have no flag.
     */
    internal fun updateArticle(article: NewsArticle, assetType: NewsArticleAssetType) {
        when (assetType) {
            NewsArticleAssetType.ASSETS -> { article.assetsTriedToDownload = true }
            NewsArticleAssetType.PHOTOS_REQUIRED_BY_HTML -> { article.requiredImagesForHtmlTriedToDownload = true }
            NewsArticleAssetType.GALLERY_PHOTOS -> {}
        }
    }

    /**
     * Queues every article's ASSETS fetch before any HTML photo fetch, and those before gallery
     * photos, without forcing download or waiting for results.
     */
    fun downloadAllAssets(articles: Array<NewsArticle>?) {
        articles ?: return

        articles.forEach { article ->
            fetchAssetsForArticle(article, NewsArticleAssetType.ASSETS, false, null)
        }
        articles.forEach { article ->
            fetchAssetsForArticle(article, NewsArticleAssetType.PHOTOS_REQUIRED_BY_HTML, false, null)
        }
        articles.forEach { article ->
            fetchAssetsForArticle(article, NewsArticleAssetType.GALLERY_PHOTOS, false, null)
        }
    }

    fun fetchAssetsForArticle(article: NewsArticle, assetType: NewsArticleAssetType, refresh: Boolean, completion: ((success: Boolean) -> Unit)?) {
        backgroundExecutor.execute {
            // Articles with nothing to download skip the factory but still get their flag set and
            // report success.
            if (!article.hasDownloadableAssets()) {
                mainThreadExecutor.execute {
                    updateArticle(article, assetType)
                    completion?.invoke(true)
                }
            } else {
                val assetProvider = assetProviderFactory(article, assetType)
                // A refresh forces download, and the result is forwarded unchanged after the flag
                // update.
                assetProvider.fetchAssets(forceDownload = refresh) { success ->
                    mainThreadExecutor.execute {
                        updateArticle(article, assetType)
                        completion?.invoke(success)
                    }
                }
            }
        }
    }
}
