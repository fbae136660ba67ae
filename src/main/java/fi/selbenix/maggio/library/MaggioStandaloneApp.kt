/*
 * Drives one launch through Kovenant promises. initApplication sets up the shared holders;
 * continueLaunch then chains the app config into the asset pack, runs the user token alongside,
 * and hands the combined outcome to the results or retry handler. Every config, whether stored or
 * freshly synced, and every later config update goes through configureFromAppConfig, which sets up
 * commerce, tabs, consent and ads. Setups meant to run once are guarded by their holders'
 * configured checks. startAppConfigSync shares one running sync through the appConfigSync field.
 */
package fi.selbenix.maggio.library

import android.app.Application
import android.text.format.DateFormat
import android.os.Handler
import android.os.Looper

import fi.selbenix.ads.AdManager
import fi.selbenix.ads.NormalClock
import fi.selbenix.common.Log
import fi.selbenix.common.analytics.Event
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.editions.internal.ads.AdManagerHolder
import fi.selbenix.editions.internal.io.AppdataNetworkingHolder
import fi.selbenix.maggio.library.ads.configureBannerAdProviders
import fi.selbenix.maggio.library.assetpacks.AssetPackDownloader
import fi.selbenix.maggio.library.assetpacks.AssetPackHolder
import fi.selbenix.maggio.library.event.LibraryAnalytics
import fi.selbenix.maggio.library.event.registerFirstLaunchIfNeeded
import fi.selbenix.maggio.library.io.AppConfigUpdate
import fi.selbenix.maggio.library.io.model.AppConfig
import fi.selbenix.maggio.library.localnews.LocalNewsFeedIdListManager
import fi.selbenix.maggio.library.model.AppInfoProvider
import fi.selbenix.maggio.library.model.AppInfoProviderHolder
import fi.selbenix.maggio.library.model.PrivacyPolicyConsentHolder
import fi.selbenix.maggio.library.model.TabGroupConfigProvider
import fi.selbenix.maggio.library.model.configurePrivacyPolicyConsent
import fi.selbenix.maggio.library.n3k.ConfigSelector
import fi.selbenix.maggio.library.n3k.ConfigSelectorHolder
import fi.selbenix.maggio.library.n3k.DriverFactory
import fi.selbenix.maggio.library.n3k.FeedStylingControllerHolder
import fi.selbenix.maggio.library.n3k.TypefaceMetrics
import fi.selbenix.maggio.library.news.DateFormatter
import fi.selbenix.maggio.library.news.NewsArticleDateFormatter
import fi.selbenix.maggio.library.news.NewsFeedProviderFactoryHolder
import fi.selbenix.maggio.library.news.NewsFeedsUpdater
import fi.selbenix.maggio.library.notifications.FirebaseTokenUpdateListener
import fi.selbenix.maggio.library.notifications.NotificationsManagerHolder
import fi.selbenix.maggio.library.paywall.AssetPackHtmlProvider
import fi.selbenix.maggio.library.reviews.ReviewPromptManager
import fi.selbenix.maggio.library.service.AppConfigUpdaterHolder
import fi.selbenix.maggio.library.util.AdsPrivateApi
import fi.selbenix.maggio.library.util.FetchHolder
import fi.selbenix.maggio.library.util.PicassoHolder
import fi.selbenix.maggio.library.util.PromiseDownloaderHolder

import fi.selbenix.maggio.library.analytics.AnalyticsSessionIdCoordinator
import fi.selbenix.maggio.library.analytics.EventIdDecorator
import fi.selbenix.maggio.library.analytics.ScreenIdCoordinator
import fi.selbenix.maggio.library.ui.ScreenTrackerHolder
import fi.selbenix.maggio.library.billing.PurchaseManagerProvider
import fi.selbenix.maggio.library.entitlements.EntitlementsWorkerEntitlementsProviderHolder
import fi.selbenix.maggio.library.entitlements.IapVerifyEntitlementsProviderHolder
import fi.selbenix.maggio.library.entitlements.UserProfilePurchasedProductsGateway
import fi.selbenix.maggio.library.event.createLoggers
import fi.selbenix.maggio.library.model.PrivacyPolicyConsent
import fi.selbenix.maggio.library.paywall.NewsPaywallHolder
import fi.selbenix.common.ApplicationLifecycle
import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.UiThreadExecutor
import fi.selbenix.common.analytics.http.HttpAnalyticsConfiguration
import fi.selbenix.common.urldownload.URLDownload
import fi.selbenix.editions.internal.entitlements.DistEntitlementsProviderHolder
import fi.selbenix.editions.internal.model.IapProducts
import java.io.File
import java.util.UUID

import nl.komponents.kovenant.Deferred
import nl.komponents.kovenant.Promise
import nl.komponents.kovenant.all
import nl.komponents.kovenant.deferred
import nl.komponents.kovenant.functional.bind

/**
 * The launch: it needs a parsed app config (the stored one, else one synced from the server),
 * the config's asset pack and the analytics user token. When all are there the app is ready
 * (LaunchResultsHandler); a failure is reported and the launch retried (LaunchRetryHandler).
 */
class MaggioStandaloneApp(
    private val application: Application,
    private val userProfile: UserProfile,
    var appLaunchListener: AppLaunchListener?,
) {
    interface AppLaunchListener {
        fun onAppReadyToLaunch()

        fun onAppInitializationFailed(error: String)
    }

    /**
     * This is always the process-wide holder, so launch screens registered there see this launch's
     * progress.
     */
    val launchLogListener: AppLaunchLogListener = MaggioLaunchLogListenerHolder
    val assetPackDownloadRetryHandler = Handler(Looper.getMainLooper())
    private val preferences = AndroidVersionUtils.legacyPreferences(application)
    /**
     * The latest config sync. A running one is reused; a finished one is replaced by the next
     * startAppConfigSync.
     */
    private var appConfigSync: Deferred<Unit, Exception>? = null
    // An analytics session lasts while the app is in the foreground; its end sends the events.
    private val analyticsSessions = ApplicationLifecycle(application, object : ApplicationLifecycle.Callbacks {
        override fun onAppToForeground() = LibraryAnalytics.startSession()
        override fun onAppToBackground() = LibraryAnalytics.endSession()
    })
    // AppConfigUpdate keeps its listeners weakly.
    private val appConfigUpdateListener = object : AppConfigUpdate.Listener {
        // The paywall HTML is taken again from the current asset pack, and then the stored config
        // is applied as at launch.
        override fun onAppConfigUpdated() {
            configurePaywallHtmlProvider()
            userProfile.getAppConfig()?.let { configureFromAppConfig(it) }
        }
    }

    fun start() {
        StartupCompletionAction(true, this).invoke()
    }

    fun initApplication() {
        AppInfoProviderHolder.appInfoProvider = AppInfoProvider(application)
        // The request queue is configured before PromiseDownloaderHolder, which is given that
        // queue.
        NativeRequestQueueProvider.configure(application)
        PromiseDownloaderHolder.configure(NativeRequestQueueProvider.getNativeRequestQueue())
        PicassoHolder.configure(application)
        // The ad manager's networking carries the app's own downloads (asset packs, feeds, issues).
        if (!AdManagerHolder.isConfigured) {
            // The check lets a launch that runs again, as after a missing SD card, keep the ad
            // manager made the first time.
            AdManagerHolder.configure(AdManager.create(application, application.packageName, userProfile.storageLocation()))
        }
        // This must follow the ad manager setup, and Fetch must follow this, because each takes
        // its networking from the step before.
        AppdataNetworkingHolder.configure(AdsPrivateApi.getAppdataNetworking(AdManagerHolder.adManager()))
        FetchHolder.configure(application, AppdataNetworkingHolder.INSTANCE.appdataNetworking)
        Provider.localNewsFeedIdListManager.set(LocalNewsFeedIdListManager(preferences))
        // Runs only after the networking holders are set, since configureCommerce reads them once
        // the config is ready.
        continueLaunch()
    }

    fun continueLaunch() {
        launchLogListener.onLogChanged("Launching")
        // bind makes the asset pack wait for the config, whose manifest url it needs. A config
        // failure skips the asset pack and fails the chain.
        val appConfigAndAssets: Promise<Any, Exception> = appConfigReady() bind { assetPackReady() }
        // The user token runs alongside. all succeeds only when both succeed, and the first
        // failure goes to the retry handler.
        all(appConfigAndAssets, userToken()) success LaunchResultsHandler(this) fail LaunchRetryHandler(this)
    }

    /**
     * Syncs the app config unless a sync is running already. Without a stored config the launch
     * waits for this sync; with one it refreshes the stored config.
     */
    fun startAppConfigSync() {
        // A null field or a finished sync starts a new sync. A running one is left to finish, and
        // appConfigReady waits on the field.
        if (appConfigSync?.promise?.isDone() == false) {
            return
        }
        val sync = deferred<Unit, Exception>()
        appConfigSync = sync
        launchLogListener.onLogChanged("Syncing app config")
        // A failed sync rejects with APP_CONFIG's code as the message, and appConfigReady passes
        // that on.
        AppConfigUpdaterHolder.appConfigUpdater().syncAppConfig { success ->
            if (success) sync.resolve(Unit) else sync.reject(Exception(LaunchError.APP_CONFIG.code))
        }
    }

    /**
     * Work that waits for the app to be ready: the push token and registration. Later config
     * updates may bring a new asset pack, so the paywall's HTML is set again after each.
     */
    fun configureDelayedInitializationHandler() {
        // With this registration, configs updated after the launch are applied again through
        // configureFromAppConfig.
        AppConfigUpdate.INSTANCE.addUpdateListener(appConfigUpdateListener)
        // A new AppStateExecutor holds the work until the state is OK. Without a push token the
        // launch still goes on, and only a warning is logged.
        AppStateExecutor().execute {
            FirebaseTokenUpdateListener(preferences).ensureFirebaseId() success {
                NotificationsManagerHolder.notificationsManager.updateRegistration()
            } fail {
                Log.warn("No push token: ${it.message}")
            }
        }
    }

    fun setUserTokenInAnalytics(userToken: String) {
        // The token is merged into the analytics external attributes under the key UserToken.
        LibraryAnalytics.addExternalAttributes(mapOf("UserToken" to userToken))
    }

    fun configurePaywallHtmlProvider() {
        // Without an asset pack this does nothing.
        AssetPackHolder.assetPack?.let { AssetPackHtmlProvider.updateAssetPack(it) }
    }

    /**
     * News feeds are downloaded again; the issues list follows every app config sync.
     */
    fun refreshContentAfterLaunch() {
        configureNews()
        // Feed providers and formatters are set up before the update starts, and feed screens are
        // told when it ends.
        NewsFeedsUpdater(userProfile, preferences).updateNewsFeeds { UpdateNewsFeedsNotifier.notifyFeedsUpdated() }
    }

    fun registerLaunchEvent() {
        registerFirstLaunchIfNeeded(preferences)
        LibraryAnalytics.write(Event.create("App launched"))
        // There is one manager per process; later launches reuse it, so its tracker keeps
        // counting. A config without review prompt settings skips this step.
        userProfile.getAppConfig()?.reviewPromptConfig?.let { config ->
            val manager = ReviewPromptManager.configuredInstance ?: ReviewPromptManager(config, preferences)
            ReviewPromptManager.configuredInstance = manager
            manager.tracker.onAppLaunch()
        }
    }

    /**
     * The feed providers follow the config's tabs; the n3k layout selector follows this user's
     * app config.
     */
    private fun configureNews() {
        NewsFeedProviderFactoryHolder.configure(application, userProfile)
        // The 24-hour setting is read once here, so a later system change is seen only at the next
        // configureNews.
        val dateFormatter = NewsArticleDateFormatter(DateFormatter(DateFormat.is24HourFormat(application)))
        FeedStylingControllerHolder.setFactory(FeedStylingControllerFactory(DriverFactory(dateFormatter, NormalClock(), TypefaceMetrics())))
        ConfigSelectorHolder.inject(ConfigSelector.makeLive(userProfile))
    }

    private fun appConfigReady(): Promise<Any, Exception> {
        val stored = userProfile.getAppConfig()
        // A stored config completes this step at once, before any sync.
        if (stored != null) {
            onAppConfigReady(stored)
            return Promise.ofSuccess(stored)
        }
        startAppConfigSync()
        // startAppConfigSync has just set the field or found a sync running, so this waits on the
        // sync in flight.
        val sync = appConfigSync ?: return Promise.ofFail(Exception(LaunchError.APP_CONFIG.code))
        return sync.promise bind {
            // A sync that succeeded but left no config stored still fails the step with
            // APP_CONFIG's code.
            val config = userProfile.getAppConfig() ?: return@bind Promise.ofFail<Any, Exception>(Exception(LaunchError.APP_CONFIG.code))
            onAppConfigReady(config)
            Promise.ofSuccess<Any, Exception>(config)
        }
    }

    private fun onAppConfigReady(config: AppConfig) {
        configureFromAppConfig(config)
        // Step 1 is reported only after the config's setup has finished.
        launchLogListener.onStepCompleted(LaunchCompletedSteps.APP_CONFIG.value)
    }

    /**
     * What follows the app config: its tab groups and the privacy policy consent.
     */
    private fun configureFromAppConfig(config: AppConfig) {
        // Commerce goes first. Its analytics read the consent only later, through a lambda, so the
        // consent set up below is seen then.
        configureCommerce(config)
        // Missing tab groups give an empty provider.
        Provider.tabGroupConfigProvider.set(TabGroupConfigProvider(config.tabGroups ?: emptyArray()))
        // This runs at every config update too, so a changed consent configuration is applied
        // again.
        configurePrivacyPolicyConsent(
            config.privacyPolicyConfiguration,
            config.externalCmpConfig,
            application,
            preferences,
            PrivacyPolicyConsentHolder,
        )
        configureAds(config)
    }

    /**
     * The banner ad providers hear of the consent set up just before.
     */
    private fun configureAds(config: AppConfig) {
        configureBannerAdProviders(config, PrivacyPolicyConsentHolder.privacyPolicyConsent, application)
    }

    /**
     * Entitlements (sign-in, IAP verification, dist), the news paywall's meter, the products on
     * sale and analytics; set up once, before any news screen reads the paywall.
     */
    private fun configureCommerce(config: AppConfig) {
        val networking = AppdataNetworkingHolder.INSTANCE.appdataNetworking
        UserProfilePurchasedProductsGateway.configure(userProfile)
        val entitlementsWorkerUrl = URLDownload.getUrlFromString(config.entitlementsWorkerUrl)
        // Each provider is configured only once, and later config updates leave it alone even when
        // its url changes.
        if (entitlementsWorkerUrl != null && !EntitlementsWorkerEntitlementsProviderHolder.isConfigured()) {
            EntitlementsWorkerEntitlementsProviderHolder.configure(entitlementsWorkerUrl, networking, userProfile, preferences, File(application.filesDir, "entitlements-worker.json"))
        }
        val iapVerifyUrl = URLDownload.getUrlFromString(config.iapVerifyUrl)
        if (iapVerifyUrl != null && !IapVerifyEntitlementsProviderHolder.isConfigured()) {
            // Null subscription ids give products built from null.
            val products = IapProducts(config.iapSubscriptionProductIds?.map { IapProducts.Product(it) })
            IapVerifyEntitlementsProviderHolder.configure(iapVerifyUrl, networking, products, UserProfilePurchasedProductsGateway, File(application.filesDir, "iap-verify.json"))
        }
        val distUrl = URLDownload.getUrlFromString(config.distAuthorizationUrl)
        // This is configured after the entitlements worker so it can be given that provider, or
        // null when no worker url was set.
        if (distUrl != null && DistEntitlementsProviderHolder.distEntitlementsProvider == null) {
            DistEntitlementsProviderHolder.configure(
                { userProfile.authorization },
                // The app keeps no maggio token of its own: its tokens come as the authorization.
                { null },
                { userProfile.clearAuthorization() },
                { userProfile.setTokenAuthorization(it) },
                distUrl, networking,
                EntitlementsWorkerEntitlementsProviderHolder.nullableEntitlementsWorkerEntitlementsProvider(),
                File(application.filesDir, "dist-entitlements.json"),
                UiThreadExecutor, ExecutorPool.cpuExecutor,
            )
        }
        if (!NewsPaywallHolder.isConfigured()) {
            val paywall = config.paywallConfiguration
            // With no paywall settings, the meter allows 0 free articles over 30 days.
            NewsPaywallHolder.configure(preferences, paywall?.freeArticlesPerPeriod ?: 0, paywall?.periodDays ?: 30,
                paywall?.meterDisplayConfig, config.allAccessEntitlementProductTags?.toList())
        }
        // This runs on every config update, unlike the guarded setups around it.
        PurchaseManagerProvider.configure(config.iapSingleProductId, config.iapBundleProductId, config.iapSubscriptionProductIds)
        val analyticsUrl = URLDownload.getUrlFromString(config.analyticsUrl)
        if (!LibraryAnalytics.isEventLoggingConfigured()) {
            val sessions = AnalyticsSessionIdCoordinator()
            val screens = ScreenIdCoordinator()
            // No analytics url means no HTTP configuration is passed. While no consent is set, the
            // consent falls back to a fresh PrivacyPolicyConsent built from the preferences.
            val loggers = createLoggers(
                application, AdvertisingInfo(null, false),
                analyticsUrl?.let { HttpAnalyticsConfiguration(it) },
                NativeRequestQueueProvider.getNativeRequestQueue(),
                AdsPrivateApi.getUserAgentInstance().getUserAgent(application),
                { PrivacyPolicyConsentHolder.privacyPolicyConsent ?: PrivacyPolicyConsent(preferences, 0, emptyList(), true) },
            ) { }
            LibraryAnalytics.configure(loggers, sessions, EventIdDecorator(sessions, screens), screens)
            // The same ScreenIdCoordinator goes into the event id decorator and listens to the
            // screen tracker.
            ScreenTrackerHolder.screenTracker.addListener(screens)
            // A session is started now; later sessions follow the foreground and background
            // callbacks of analyticsSessions.
            LibraryAnalytics.startSession()
        }
    }

    /**
     * A config synced now brought its asset pack along; after a cold start with a stored config
     * the pack is loaded again (from disk where it is there).
     */
    private fun assetPackReady(): Promise<Any, Exception> {
        if (AssetPackHolder.assetPack != null) {
            // A pack already held, as after a config synced in this process, completes the step
            // without a download.
            launchLogListener.onStepCompleted(LaunchCompletedSteps.DOWNLOAD_ASSET_PACK.value)
            return Promise.ofSuccess(Unit)
        }
        val assetPackDownload = deferred<Unit, Exception>()
        launchLogListener.onLogChanged("Downloading asset pack")
        // The result handler settles the deferred, and this method only turns its success into
        // Unit.
        AssetPackDownloader().downloadAssetPack(
            application,
            userProfile.getAppConfig()?.assetPackManifestUrl,
            AssetPackDownloadResultHandler(this, assetPackDownload),
        )
        // bind maps the Unit result into the Promise<Any, Exception> type the chain uses.
        return assetPackDownload.promise bind { Promise.ofSuccess<Any, Exception>(Unit) }
    }

    /**
     * The token that ties this install's analytics events together, made once.
     */
    private fun userToken(): Promise<Any, Exception> {
        // The token is made on the first launch and stored with apply. This step never fails, so
        // the combined launch promise waits only on the config and asset pack.
        val token = preferences.getString(USER_TOKEN_KEY, null)
            ?: UUID.randomUUID().toString().also { preferences.edit().putString(USER_TOKEN_KEY, it).apply() }
        return Promise.ofSuccess(token)
    }

    private companion object {
        /**
         * This is kept apart from Librarian's authorization identifier, which is stored under its
         * own key.
         */
        const val USER_TOKEN_KEY = "fi.selbenix.maggio.library.MaggioStandaloneApp.USER_TOKEN"
    }
}
