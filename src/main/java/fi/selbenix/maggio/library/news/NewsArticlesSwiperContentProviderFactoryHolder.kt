/*
 * Builds the news-article providers that a swiper uses, and keeps a global factory that callers
 * invoke with an article UUID string. `configure` stores the settings for asset downloads. Each
 * update method then replaces the factory. One factory reads from the current tab configurations,
 * and the other wraps a single already-known article in an asset-download chain. The factories
 * capture their arguments when they are set, but they read the holder's settings, tab
 * configuration and network state only when they are invoked.
 */
package fi.selbenix.maggio.library.news

import android.content.Context
import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.IntSize
import fi.selbenix.common.UiThreadExecutor
import fi.selbenix.common.networking.NetworkStateProvider
import fi.selbenix.maggio.library.assetpacks.AssetPackHolder
import fi.selbenix.maggio.library.model.CurrentTabListHolder
import fi.selbenix.maggio.library.news.asset.NewsArticleAssetProvider
import fi.selbenix.maggio.library.news.remote.NewsFullRemoteArticlesProvider
import fi.selbenix.maggio.library.news.remote.NewsRemoteArticleContentProvider
import fi.selbenix.richiefetch.Fetch
import java.util.UUID

object NewsArticlesSwiperContentProviderFactoryHolder {
    /**
     * Stays null until one of the update methods runs. Each update overwrites the previous
     * factory.
     */
    var articleProviderFactory: ((articleUUID: String?) -> NewsFullArticlesProvider)? = null
    private var fetch: Fetch? = null
    private var assetsBaseDir: String = ""
    private var displayResolution: IntSize = IntSize(0, 0)
    private var screenScale: Int = 1

    /**
     * Must run before a remote-article factory is invoked, or that call throws
     * IllegalStateException. Until then, the base dir is empty, the resolution is 0x0 and the
     * scale is 1.
     */
    fun configure(assetsBaseDir: String, displayResolution: IntSize, screenScale: Int, fetch: Fetch) {
        this.assetsBaseDir = assetsBaseDir
        this.displayResolution = displayResolution
        this.screenScale = screenScale
        this.fetch = fetch
    }

    fun updateFactoryForArticles(context: Context, singleArticleMode: Boolean, singleArticleUuid: UUID? = null) {
        // The UUID string passed to the factory selects which entry of the tabs configuration map
        // to use. Null means all entries.
        articleProviderFactory = { articleUUID -> newsFullArticleProviderFactory(context, articleUUID, singleArticleMode, singleArticleUuid) }
    }

    /** Used to load and only display one article */
    fun updateFactoryForRemoteArticle(article: NewsArticle) {
        // The factory's argument is ignored, so every call builds a provider around the same
        // article.
        articleProviderFactory = { articleUUID -> newsFullRemoteArticleProviderFactory(article) }
    }

    private fun newsFullRemoteArticleProviderFactory(article: NewsArticle): NewsFullArticlesProvider {
        // Copied into a local val so the asset-provider lambda below captures a non-null Fetch.
        val fetch = this.fetch
            ?: throw IllegalStateException("NewsArticlesSwiperContentProviderFactoryHolder is not configured")

        val dir = FeedAssetDir(assetsBaseDir) { AssetPackHolder.getAssetPack()?.assetsDir }
        // Each asset provider gets a manifest built from the article, the asset type and the
        // configured resolution and scale. It downloads into a directory keyed by that article's
        // UUID.
        val assetProviderFactory: (NewsArticle, NewsArticleAssetType) -> NewsArticleAssetProvider = { articleToDownloadAssetsFor, assetType ->
            NewsArticleAssetProvider(
                NewsArticleAssetProvider.manifestFromArticle(
                    articleToDownloadAssetsFor,
                    assetType,
                    displayResolution,
                    screenScale
                ),
                dir.assetDirPathForArticle(articleToDownloadAssetsFor.uuid().toString()),
                fetch
            )
        }

        // The provider holds a one-article list. Its content comes through a downloader, which is
        // given the CPU executor and the UI-thread executor, wrapped in a coordinator.
        return NewsFullRemoteArticlesProvider(
            listOf(article),
            NewsRemoteArticleContentProvider(
                NewsFeedAssetsDownloadCoordinator(
                    NewsFeedAssetDownloader(
                        assetProviderFactory,
                        ExecutorPool.cpuExecutor,
                        UiThreadExecutor
                    )
                )
            ),
            dir
        )
    }

    fun newsFullArticleProviderFactory(context: Context, articleUUID: String?, singleArticleMode: Boolean, singleArticleUuid: UUID? = null): NewsFullArticlesProvider {
        val networkStateProvider = NetworkStateProvider(context)
        // Given a key, only that entry's tab configurations are used, or an empty array if the key
        // is missing. Otherwise all entries are flattened, e.g. entries with 2 and 3
        // configurations give 5.
        val tabConfigurations =
            if (articleUUID != null) {
                CurrentTabListHolder.getTabsConfiguration()[articleUUID] ?: emptyArray()
            } else {
                CurrentTabListHolder.getTabsConfiguration().values.map { it.toList() }.flatten().toTypedArray()
            }
        // Network state is checked per article when the policy is applied, not when the provider
        // is built.
        val excludeArticlePolicy: (NewsArticle) -> Boolean = { article ->
            excludeArticlePolicy(article, networkStateProvider, singleArticleMode, singleArticleUuid)
        }

        return NewsFullArticlesFeedProvider(tabConfigurations, excludeArticlePolicy)
    }

    // In single article mode everything but the given article is excluded.
    private fun excludeArticlePolicy(article: NewsArticle, networkStateProvider: NetworkStateProvider, singleArticleMode: Boolean, singleArticleUuid: UUID? = null): Boolean {
        if (singleArticleMode) {
            if (article.uuid() != singleArticleUuid) return true
        } else {
            // Offline, an article that must load from an external URL is excluded. Online, the
            // same article is kept unless it is swipe-disabled or contentless.
            val disabledByCellularPolicy = !networkStateProvider.isInternetConnectionAvailable() && article.shouldBeLoadedFromExternalUrl()
            return disabledByCellularPolicy || article.swipeDisabled || article.isContentless()
        }
        return false
    }
}
