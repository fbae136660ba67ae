/*
 * Creates the NewsFeedProvider for each feed URL and caches it, wiring it to an in-memory
 * download, an on-disk feed cache under a folder derived from the URL, and coordinators that
 * download front images and article assets. The public getters first turn a merge configuration or
 * tab id into an optional Single<MergeCaller>. They then go through the URL-keyed provider map, so
 * a URL gets one provider, which is also registered with the offline cacher. Temporal providers
 * bypass the map and get no image or asset coordinators. Local news coordinators are cached in a
 * separate map, and purgeOldFeedFolders deletes asset folders that no longer belong to an active
 * feed.
 */
package fi.selbenix.maggio.library.news

import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.Helpers
import fi.selbenix.common.IntSize
import fi.selbenix.common.UiThreadExecutor
import fi.selbenix.common.files.SafeFileNamer
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.networking.ImpressionBeaconPoster
import fi.selbenix.common.networking.NetworkStateProvider
import fi.selbenix.common.urldownload.URLDownload
import fi.selbenix.maggio.library.assetpacks.AssetPackHolder
import fi.selbenix.maggio.library.localnews.LocalNewsContentDownloaderCoordinator
import fi.selbenix.maggio.library.model.TabConfiguration
import fi.selbenix.maggio.library.news.asset.NewsArticleAssetProvider
import fi.selbenix.maggio.library.news.configuration.NewsFeedClientConfiguration
import fi.selbenix.maggio.library.news.configuration.NewsFeedMergeConfiguration
import fi.selbenix.maggio.library.news.model.NewsOfflineDownloadMode
import fi.selbenix.maggio.library.util.FetchHolder
import io.reactivex.Single
import java.io.File

/**
 * The function-typed constructor parameters are called when needed rather than read once:
 * networkStateProviderFactory runs once for each front-image coordinator built, and the id, URL
 * and merge-config providers run on each lookup.
 */
class NewsFeedProviderFactory(
    private val downloadQueue: IUrlDownloadQueue,
    val mraidFileProvider: () -> File,
    private val assetsBaseDir: String,
    private val displayResolution: IntSize,
    private val screenScale: Int,
    private val imageStore: NewsFeedFrontImagesStore,
    private val networkStateProviderFactory: () -> NetworkStateProvider,
    private val offlineDownloadModeProvider: () -> NewsOfflineDownloadMode,
    private val newsFeedFrontImagesSizeCalculatorProvider: (String, TabConfiguration?) -> NewsFeedFrontImagesSizeCalculator,
    val feedTransformer: FeedTransformer?,
    private val feedIdProvider: (String) -> String?,
    private val feedUrlProvider: (String) -> String?,
    private val mergeConfigProvider: (String) -> NewsFeedMergeConfiguration?,
    private val mergeCallerFactory: MergeCallerFactory,
    private val localTabGroupIds: List<String>?,
    val impressionBeaconPoster: ImpressionBeaconPoster
) {
    /**
     * Keyed by the URL string exactly as passed in. Once a provider exists, later calls for the
     * same URL return it unchanged, and the merge caller from that later call is ignored.
     */
    private val newsFeedProviders: HashMap<String, NewsFeedProvider> = HashMap()
    /**
     * Keyed by URL as well. Only the tabConfiguration from the first call for a URL affects the
     * image size calculator.
     */
    private val localNewsContentDownloaderCoordinators = hashMapOf<String, LocalNewsContentDownloaderCoordinator>()
    private val backgroundExecutor = ExecutorPool.cpuExecutor
    private val fsExecutor = ExecutorPool.fsExecutor
    private val mainThreadExecutor = UiThreadExecutor
    /**
     * Every provider stored in newsFeedProviders is handed to this cacher. Temporal providers are
     * not.
     */
    private var offlineCacher = NewsOfflineCacher(networkStateProviderFactory, offlineDownloadModeProvider)

    /**
     * Fails fast in three cases. An unparsable URL or an uninitialized FetchHolder raises
     * IllegalStateException, and a null safe path component fails on the !! operator. The feed id
     * comes from feedId if it is given, otherwise from feedIdProvider(url).
     */
    private fun newsFeedProviderFactory(url: String, isTemporal: Boolean = false, feedId: String?, mergeCaller: Single<MergeCaller>?): NewsFeedProvider {
        val urlObj = URLDownload.getUrlFromString(url) ?: throw IllegalStateException("Invalid URL.")
        val fetch = FetchHolder.fetch ?: throw IllegalStateException("Fetch isn ot initialized.")
        val storagePath = SafeFileNamer.uniqueFileSystemSafePathComponentFromUrl(url)!!
        val feedPath = File(assetsBaseDir, storagePath).absolutePath
        // The asset pack directory is read through a lambda, so the pack current at the time of
        // use is seen, not the one present at construction.
        val assetPackDir = FeedAssetDir(feedPath) { AssetPackHolder.assetPack?.assetsDir }
        val download = downloadQueue.urlDownloadFactory.downloadToMemory(urlObj)
        // Cached feed data lives in <assetsBaseDir>/<safe URL component>/feed_cache, next to the
        // article asset folders that share the same feed path.
        val cache = NewsFeedCache(File(feedPath, "feed_cache").absolutePath, fsExecutor, feedTransformer, feedId ?: feedIdProvider(url))

        // Temporal feeds skip front image and asset downloads.
        val frontImagesDownloadCoordinator: NewsFeedFrontImagesDownloadCoordinator?
        val assetsDownloadCoordinator: NewsFeedAssetsDownloadCoordinator?
        if (!isTemporal) {
            // A null tab configuration is passed to the size calculator here, whereas
            // getLocalNewsContentCoordinator passes the caller's.
            frontImagesDownloadCoordinator = NewsFeedFrontImagesDownloadCoordinator(
                NewsFeedFrontImagesDownloader(url, imageStore, fetch, screenScale) { uuid -> File(imageStore.feedPath(url), uuid).absolutePath },
                networkStateProviderFactory(),
                newsFeedFrontImagesSizeCalculatorProvider(url, null),
                false
            )
            assetsDownloadCoordinator = NewsFeedAssetsDownloadCoordinator(
                NewsFeedAssetDownloader(
                    { article: NewsArticle, assetType: NewsArticleAssetType ->
                        NewsArticleAssetProvider(
                            NewsArticleAssetProvider.manifestFromArticle(article, assetType, displayResolution, screenScale),
                            assetPackDir.assetDirPathForArticle(article.uuid().toString()),
                            fetch
                        )
                    },
                    ExecutorPool.cpuExecutor,
                    mainThreadExecutor
                )
            )
        } else {
            frontImagesDownloadCoordinator = null
            assetsDownloadCoordinator = null
        }

        // The provider calls this lambda with its listener. Each call builds a new
        // NewsFeedDownloader, but all of them share the single download object and cache created
        // above.
        return NewsFeedProvider(
            download.url.toString(),
            assetPackDir,
            frontImagesDownloadCoordinator,
            assetsDownloadCoordinator,
            backgroundExecutor,
        ) { listener ->
            NewsFeedDownloader(
                downloadQueue,
                download,
                cache,
                listener,
                mergeCaller,
                mainThreadExecutor,
                feedTransformer,
                feedId ?: feedIdProvider(url),
                backgroundExecutor,
                fsExecutor
            )
        }
    }

    /**
     * Builds the same kind of image and asset coordinators as a regular feed, under the same
     * URL-derived folder, but without a feed download or cache. The same exceptions as
     * newsFeedProviderFactory apply on first creation.
     */
    fun getLocalNewsContentCoordinator(url: String, tabConfiguration: TabConfiguration): LocalNewsContentDownloaderCoordinator? {
        return localNewsContentDownloaderCoordinators[url] ?: run {
            val fetch = FetchHolder.fetch ?: throw IllegalStateException("Fetch isn ot initialized.")
            val storagePath = SafeFileNamer.uniqueFileSystemSafePathComponentFromUrl(url)!!
            val feedPath = File(assetsBaseDir, storagePath).absolutePath
            val assetPackDir = FeedAssetDir(feedPath) { AssetPackHolder.assetPack?.assetsDir }
            val imagesDownloadCoordinator = NewsFeedFrontImagesDownloadCoordinator(
                NewsFeedFrontImagesDownloader(url, imageStore, fetch, screenScale) { uuid -> File(imageStore.feedPath(url), uuid).absolutePath },
                networkStateProviderFactory(),
                newsFeedFrontImagesSizeCalculatorProvider(url, tabConfiguration),
                false
            )
            val assetDownloadCoordinator = NewsFeedAssetsDownloadCoordinator(
                NewsFeedAssetDownloader(
                    { article: NewsArticle, assetType: NewsArticleAssetType ->
                        NewsArticleAssetProvider(
                            NewsArticleAssetProvider.manifestFromArticle(article, assetType, displayResolution, screenScale),
                            assetPackDir.assetDirPathForArticle(article.uuid().toString()),
                            fetch
                        )
                    },
                    ExecutorPool.cpuExecutor,
                    mainThreadExecutor
                )
            )

            val coordinator = LocalNewsContentDownloaderCoordinator(imagesDownloadCoordinator, assetDownloadCoordinator)
            localNewsContentDownloaderCoordinators[url] = coordinator
            coordinator
        }
    }

    fun getNewsFeedProvider(feedConfig: NewsFeedClientConfiguration): NewsFeedProvider {
        // Despite the name, this holds the Single<MergeCaller> from the factory, or null when the
        // feed has no merge configuration.
        val mergeConfig = feedConfig.mergeConfig?.let { mergeConfig ->
            mergeCallerFactory.make(mergeConfig)
        }
        return getNewsFeedProvider(feedConfig.url, mergeConfig)
    }

    fun getNewsFeedProviderFromTabId(tabId: String): NewsFeedProvider? {
        // A tab with no feed URL yields null instead of a provider.
        val url = feedUrlProvider(tabId) ?: return null
        return getNewsFeedProvider(url, mergeConfigProvider(tabId))
    }

    fun getNewsFeedProvider(url: String, configuration: NewsFeedMergeConfiguration?): NewsFeedProvider {
        val mergeCaller = configuration?.let { mergeCallerFactory.make(it) }
        return getNewsFeedProvider(url, mergeCaller)
    }

    fun getNewsFeedProvider(url: String, mergeCaller: Single<MergeCaller>?): NewsFeedProvider {
        // Check-then-create on a plain HashMap: the provider is built and registered with the
        // offline cacher before it is stored.
        return newsFeedProviders[url] ?: run {
            val newsFeedProvider = newsFeedProviderFactory(url, feedId = null, mergeCaller = mergeCaller)
            offlineCacher.addFeed(url, newsFeedProvider)
            newsFeedProviders[url] = newsFeedProvider
            newsFeedProvider
        }
    }

    /**
     * Builds a new provider on every call, with no caching, no merge caller and no offline
     * registration. Callers that need reuse have to keep the returned instance.
     */
    fun getTemporalFeedProvider(url: String, feedId: String?): NewsFeedProvider {
        return newsFeedProviderFactory(url, true, feedId, null)
    }

    /**
     * Resolves image files as imageStore.feedPath(url)/uuid, the same path the front-image
     * downloader writes to, so the loader finds what was downloaded for that URL.
     */
    fun imageLoaderFactory(url: String): NewsFeedFrontImageLoaderFactory {
        return NewsFeedFrontImageLoaderFactory(imageStore) { uuid -> File(imageStore.feedPath(url), uuid).absolutePath }
    }

    /**
     * Only cached providers are preloaded; temporal providers are not tracked here.
     */
    fun preloadCurrentFeeds() {
        for (provider in newsFeedProviders.values) {
            provider.preload()
        }
    }

    /**
     * Returns at once; the scan and deletions run later on backgroundExecutor.
     */
    fun purgeOldFeedFolders(currentActiveFeedUrls: Array<String>) {
        backgroundExecutor.execute {
            val activeFeedPaths = mutableListOf<File>()
            currentActiveFeedUrls.forEach { url ->
                val feedPath = SafeFileNamer.uniqueFileSystemSafePathComponentFromUrl(url)!!
                activeFeedPaths.add(File(assetsBaseDir, feedPath))
            }
            // listFiles returns null when assetsBaseDir is missing or unreadable, and then nothing
            // is deleted.
            File(assetsBaseDir).listFiles()?.forEach { file ->
                val localTabGroupId = localTabGroupIds?.firstOrNull { file.name.startsWith(it) }
                // A folder survives if its File equals an active feed path built the same way, or
                // if its name starts with any local tab group id. For example, with ids ["g1"], a
                // folder "g1-weather" is kept even when no active URL maps to it.
                if (!activeFeedPaths.contains(file) && localTabGroupId == null) {
                    Helpers.deleteDirectory(file)
                }
            }
        }
    }
}
