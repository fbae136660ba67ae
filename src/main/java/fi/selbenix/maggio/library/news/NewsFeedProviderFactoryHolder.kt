/*
 * Keeps one process-wide NewsFeedProviderFactory, which stays null until configure runs. configure
 * first readies the native request queue. It then derives the display size, scale and storage
 * paths from the application context and hands them to the factory, together with lookups over the
 * user's tab list. It also configures the swiper content provider holder when a fetch instance
 * exists. The lambdas passed to the factory read the asset pack, network state, offline mode and
 * size calculators each time they are called, not once at configure time.
 */
package fi.selbenix.maggio.library.news

import android.content.Context
import fi.selbenix.common.networking.ImpressionBeaconPoster
import fi.selbenix.common.networking.NetworkStateProvider
import fi.selbenix.common.rx.URLSingleFactory
import fi.selbenix.maggio.library.IdByUrlProvider
import fi.selbenix.maggio.library.MergeConfigByIdProvider
import fi.selbenix.maggio.library.NativeRequestQueueProvider
import fi.selbenix.maggio.library.UrlByIdProvider
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.assetpacks.AssetPackHolder
import fi.selbenix.maggio.library.model.TabConfiguration
import fi.selbenix.maggio.library.ui.ImageLoading
import fi.selbenix.maggio.library.util.FetchHolder
import io.reactivex.schedulers.Schedulers
import java.io.File
import kotlin.math.ceil

/**
 * The app-wide feed provider factory, set once the app config is known; null before that.
 */
object NewsFeedProviderFactoryHolder {
    /**
     * Renames the property getter on the JVM so that it does not clash with the explicit
     * getFactory below.
     */
    @get:JvmName("currentFactory")
    var factory: NewsFeedProviderFactory? = null

    fun getFactory(): NewsFeedProviderFactory? = factory

    /**
     * Builds the factory from the user's tabs and the app config, and readies remote articles.
     * Feeds and their files live under the app's files folder, front images in its cache.
     */
    fun configure(context: Context, userProfile: UserProfile) {
        val appContext = context.applicationContext
        NativeRequestQueueProvider.configure(appContext)
        // The queue is read only after configure, so the factory, the merge caller and the beacon
        // poster all share the configured instance.
        val queue = NativeRequestQueueProvider.nativeRequestQueue
        // A profile without tab configurations gives an empty array, so the id, url and merge
        // lookups below see no tabs.
        val tabs: Array<TabConfiguration> = userProfile.tabConfigurations ?: emptyArray()
        val displaySize = ImageLoading.displaySize(appContext)
        // The density is rounded up to a whole scale: 2.625 becomes 3, and 2.0 stays 2.
        val screenScale = ceil(appContext.resources.displayMetrics.density).toInt()
        val assetsBaseDir = File(appContext.filesDir, "news").absolutePath
        val imageStore = NewsFeedFrontImagesStore(File(appContext.cacheDir, "news_front_images").absolutePath)
        val mergeAssetAccess = AssetPackHolder.getAssetPackObservable().firstOrError().map { MergeAssetAccess.newWithAssetPack(it) }
        // When the size calculator lambda gets no tab, it takes the first tab whose feed url
        // equals the url, and first throws if none does. The feed transformer exists only when the
        // config carries a feed filter script.
        factory = NewsFeedProviderFactory(
            downloadQueue = queue,
            mraidFileProvider = { File(AssetPackHolder.assetPack?.assetsDir.orEmpty(), "mraid.js") },
            assetsBaseDir = assetsBaseDir,
            displayResolution = displaySize,
            screenScale = screenScale,
            imageStore = imageStore,
            networkStateProviderFactory = { NetworkStateProvider(appContext) },
            offlineDownloadModeProvider = { userProfile.newsOfflineDownloadMode() },
            newsFeedFrontImagesSizeCalculatorProvider = { url, tab ->
                NewsFeedFrontImagesSizeCalculator(appContext, tab ?: tabs.first { it.newsFeedConfig?.url == url })
            },
            feedTransformer = userProfile.appConfig?.newsConfig?.feedFilterFunctionJs?.let { FeedTransformer(it) },
            feedIdProvider = IdByUrlProvider(tabs),
            feedUrlProvider = UrlByIdProvider(tabs),
            mergeConfigProvider = MergeConfigByIdProvider(tabs),
            mergeCallerFactory = MergeCallerFactory(mergeAssetAccess, Schedulers.io(), URLSingleFactory(queue)),
            localTabGroupIds = null,
            impressionBeaconPoster = ImpressionBeaconPoster(queue),
        )
        // The swiper content provider gets the same assets folder, display size and scale, and it
        // stays unconfigured when there is no fetch instance.
        FetchHolder.fetch?.let { NewsArticlesSwiperContentProviderFactoryHolder.configure(assetsBaseDir, displaySize, screenScale, it) }
    }
}
