/*
 * Shows a swipeable run of news articles in one activity and gates each article through an
 * optional metered or premium paywall. The companion's startActivity and
 * startActivityForRemoteArticle decide whether an article may open, prime the shared swiper
 * content provider factory, and pack settings into intent extras. onCreate reads those extras
 * back, builds the pager adapter and swiper controller, and starts a local NewsArticleHttpServer
 * that the pager and purchase screens share. After that the swiper drives the screen through
 * onPageDidAppear, which sets currentArticle and refreshes the toolbar, title, share button,
 * paywall overlay and analytics. Paywall callbacks rerun the same paywall refresh. Purchase,
 * sign-in and close actions come back through the presenter listener methods, which all share the
 * single purchaseFlowViewPresenter field.
 */
package fi.selbenix.maggio.library.news

import android.annotation.SuppressLint
import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.view.isVisible

import com.ctinsider.newsapp.R

import fi.selbenix.ads.AdManager
import fi.selbenix.common.CommonIntentLauncher
import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.tryCatch
import fi.selbenix.common.networking.NetworkStateProvider
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.editions.internal.ads.AdManagerHolder
import fi.selbenix.editions.internal.util.LocaleContext
import fi.selbenix.editions.internal.util.LocaleContextHolder
import fi.selbenix.maggio.library.startLaunchActivityIfNeeded
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.analytics.PreviousScreenAnalyticsDataTrackerHolder
import fi.selbenix.maggio.library.billing.PurchaseManager
import fi.selbenix.maggio.library.billing.PurchaseManagerProvider
import fi.selbenix.maggio.library.event.Gesture
import fi.selbenix.maggio.library.event.onLinkClickedFromArticle
import fi.selbenix.maggio.library.event.onShareSheetOpen
import fi.selbenix.maggio.library.model.ArticleCloseMode
import fi.selbenix.maggio.library.news.NewsPagerAdapter.DataSetListener
import fi.selbenix.maggio.library.news.NewsPagerAdapter.WebViewListener
import fi.selbenix.maggio.library.news.analytics.ArticleShareIntentReceiver
import fi.selbenix.maggio.library.news.analytics.PageViewAnalyticsEventWriter
import fi.selbenix.maggio.library.news.analytics.PageViewEventListener.PageViewEventNavigationSource
import fi.selbenix.maggio.library.news.analytics.onArticlePaymeterConsumed
import fi.selbenix.maggio.library.news.analytics.onArticlesViewClosed
import fi.selbenix.maggio.library.news.analytics.onPaymeterGetAccessTapped
import fi.selbenix.maggio.library.news.asset.PhotoPathProvider
import fi.selbenix.maggio.library.news.configuration.NewsArticlesDisplayConfiguration
import fi.selbenix.maggio.library.news.model.NewsPhoto
import fi.selbenix.maggio.library.news.paywall.PaywallMeterOverlay
import fi.selbenix.maggio.library.news.paywall.PaywallMeterStripView
import fi.selbenix.maggio.library.news.paywall.ViewModel
import fi.selbenix.maggio.library.news.paywall.ViewModelProvider
import fi.selbenix.maggio.library.paywall.AssetPackHtmlProvider
import fi.selbenix.maggio.library.paywall.NewsArticleAccessState
import fi.selbenix.maggio.library.paywall.NewsPaywall
import fi.selbenix.maggio.library.paywall.NewsPaywallArticleAccessStateListener
import fi.selbenix.maggio.library.paywall.NewsPaywallHolder
import fi.selbenix.maggio.library.paywall.NewsPaywallStateListener
import fi.selbenix.maggio.library.paywall.PaywallIapContext
import fi.selbenix.maggio.library.paywall.PurchaseFlowViewPresenter
import fi.selbenix.maggio.library.ui.FrontTabTracker
import fi.selbenix.maggio.library.ui.FrontTabTrackerHolder
import fi.selbenix.maggio.library.ui.OrientationControlActivity
import fi.selbenix.maggio.library.ui.ScreenTracker
import fi.selbenix.maggio.library.ui.ScreenTrackerHolder
import fi.selbenix.maggio.library.ui.SignInCallbacks
import fi.selbenix.maggio.library.ui.SubscriptionRestoreUiNotifier
import fi.selbenix.maggio.library.ui.view.ToolbarScrollIndicator
import fi.selbenix.maggio.library.util.actionBarHeight
import fi.selbenix.swiper.Swiper
import fi.selbenix.swiper.SwiperView
import fi.selbenix.swiper.SwiperViewController

import java.io.File
import java.net.URL
import java.util.UUID
import java.util.concurrent.Executors

/**
 * This activity is used to display news articles. Uses SwiperViewController for content swiping.
 * Access is controlled via the given [NewsAccess] object.
 */
class NewsArticleActivity : OrientationControlActivity(), WebViewListener, Swiper.Delegate,
    DataSetListener, PhotoPathProvider, PaywallInfoProvider, NewsPaywallArticleAccessStateListener, PurchaseFlowViewPresenter.Listener,
    NewsPaywallStateListener, PaywallMeterOverlay.Listener {

    /**
     * Set in onCreate from the intent parcelable, and onCreate throws if it is missing, so every
     * later read assumes onCreate ran through to setupView.
     */
    private lateinit var newsArticlesDisplayConfiguration: NewsArticlesDisplayConfiguration

    /**
     * Set by onShowCustomView and cleared by onHideCustomView, together with the flag below.
     * onBackPressed checks that flag so back leaves fullscreen video before it leaves the
     * activity.
     */
    private var videoViewContainer: FrameLayout? = null
    private var isDisplayingVideoInFullscreen = false
    private var titleView: TextView? = null
    /**
     * Created in setupView only when a paywall exists. Without one it stays null, and the meter
     * strip text updates do nothing.
     */
    private var paywallMeterStripView: PaywallMeterStripView? = null
    /**
     * Hosts the purchase flow screens, fullscreen video and the photo gallery fragment. It is
     * looked up in setupView, and the methods that present screens return early while it is null.
     */
    private var overlayContainer: ViewGroup? = null
    private lateinit var adManager: AdManager
    private val adManagerHolder = AdManagerHolder
    /**
     * Built in onCreate from the pager adapter and this activity as swiper delegate. setupView
     * takes its swiperView and attaches it to the layout.
     */
    private var swiperController: SwiperViewController? = null
    private var swiperView: SwiperView? = null
    private var newsPagerAdapter: NewsPagerAdapter? = null
    private var toolbarScrollIndicator: ToolbarScrollIndicator? = null
    /**
     * The article on the page last reported by onPageDidAppear. It stays null before the first
     * page appears or when the index falls outside the provider's list. Paywall, share, close and
     * front-tab code all read it.
     */
    private var currentArticle: NewsArticle? = null
    private var showArticleCounter = false
    private var shareArticleButton: ImageButton? = null
    /**
     * A key for both the front tab tracker lookup and the article provider factory in onCreate. It
     * is also passed on when opening linked articles.
     */
    private var groupId: String? = null
    private var accessEntitlements: Array<String>? = null
    /**
     * Started in onCreate before it is handed to the adapter and presenters, and stopped in
     * onDestroy.
     */
    private var httpServer: NewsArticleHttpServer? = null
    /**
     * Exists only when the intent carries the link parser script. Otherwise every clicked link
     * goes straight to the external URL opener.
     */
    private var articleLinkHandler: NewsArticleLinkHandler? = null
    private var articleOpener: NewsArticleOpener? = null
    /**
     * When present, updateTitle shows it instead of the section title, unless the article counter
     * takes priority.
     */
    private var forcedBackTitle: String? = null
    /**
     * Holds at most one purchase flow screen. Each presenting path overwrites it, and the close
     * and reset paths dispose it and set it back to null.
     */
    private var purchaseFlowViewPresenter: PurchaseFlowViewPresenter? = null
    /**
     * Starts as the intent's source and switches to ARTICLE after the first page appears. This way
     * only the first page view reports how the swiper was reached.
     */
    private lateinit var navigationSource: PageViewEventNavigationSource
    private lateinit var newsFullArticlesProvider: NewsFullArticlesProvider
    /**
     * The article whose metered access this activity requested and whose page view is still
     * pending. It is cleared on each page appearance and paywall state change, and consumed by
     * newsPaywallDidChangeAccessState.
     */
    private var analyticsRequestedAccessForArticle: NewsArticle? = null
    private val networkStateProvider = NetworkStateProvider(this)
    private val localeContext: LocaleContext = LocaleContextHolder.localeContext
    private val eventListener = PageViewAnalyticsEventWriter()
    /**
     * Read once when the activity is constructed. Null means there is no paywall: no meter strip,
     * no state listener, and no URL proxies for the adapter.
     */
    private val paywall: NewsPaywall? = NewsPaywallHolder.paywall
    private val newsPaywallHtmlProvider = AssetPackHtmlProvider
    private val screenTracker: ScreenTracker = ScreenTrackerHolder.screenTracker
    private val previousAnalyticsDataTracker = PreviousScreenAnalyticsDataTrackerHolder.tracker
    private val articleProviderFactory = NewsArticlesSwiperContentProviderFactoryHolder.articleProviderFactory
    private val subscriptionRestoreUiNotifier = SubscriptionRestoreUiNotifier(this)
    private val productDetailManagerProvider = PurchaseManagerProvider
    /**
     * Builds the paywall view models that decide which overlay, paywall file and meter strip text
     * each article gets.
     */
    private val paywallViewModelProvider = ViewModelProvider(paywall, newsPaywallHtmlProvider)
    /**
     * The first lambda always returns true. The second passes the reported products and the
     * signed-in scope flag to subscriptionRestoreUiNotifier.
     */
    private val paywallIapContext = PaywallIapContext(
        { true },
        { products, isSignedInIapScope -> subscriptionRestoreUiNotifier.notifyUserIfNeeded(products, isSignedInIapScope) }
    )
    private var purchaseManager: PurchaseManager? = null
    /**
     * The swipe progress from the previous onPan call. onPan compares it with the next value to
     * tell the swipe direction.
     */
    private var previousPercent = 0f

    /**
     * Starts as TAP and is changed by onPan. It is reported in the close, paymeter-consumed and
     * page view analytics events.
     */
    private var navigationGesture = Gesture.TAP
    /**
     * A modal launch forces the close-button mode and a blank title, whatever the configured close
     * mode.
     */
    private var modal = false
    private var frontTabTracker: FrontTabTracker? = null
    /**
     * When false, neither back nor close reports the current article's tab to the front tab
     * tracker.
     */
    private var isUpdatingFrontTabTrackerEnabled = true

    /**
     * The order of steps matters here. The adapter and controller must exist before setupView. The
     * articles provider must also be set on the adapter before setupView reads pageCount and
     * setStartPosition searches the article list.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate. If it finishes the activity, the isFinishing check below
        // skips all further setup.
        startLaunchActivityIfNeeded(savedInstanceState)
        super.onCreate(savedInstanceState)
        if (isFinishing) {
            return
        }

        forcedBackTitle = intent.getStringExtra(FORCED_BACK_TITLE)
        hideActionBar()
        adManager = adManagerHolder.adManager()
        // A missing display configuration is fatal, because colours, close mode and zoom all come
        // from it.
        newsArticlesDisplayConfiguration = intent.getParcelableExtra(KEY_NEWS_DISPLAY_CONFIGURATION)
            ?: throw IllegalStateException("articlesDisplayConfiguration is null")

        var slotIdentifier = intent.getStringExtra(KEY_GLOBAL_AD_SLOT_IDENTIFIER)
        // This is an unchecked cast to a non-null type, so an intent without this extra throws
        // here. Both companion builders always set it.
        navigationSource = intent.getSerializableExtra(NAVIGATION_SOURCE) as PageViewEventNavigationSource
        // The activity itself acts as the URL and deeplink opener proxy only when a paywall is
        // configured. Otherwise the adapter gets null for both.
        val proxyOpenUrl = if (paywall != null) this else null
        val proxyOpenDeeplinkUrl = if (paywall != null) this else null
        // Both access lambdas go through articleAccess each time they are called. The first reads
        // whichever article is current at that moment, so the results follow paywall changes.
        newsPagerAdapter = NewsPagerAdapter(
            this,
            this,
            this,
            paywallIapContext,
            newsArticlesDisplayConfiguration.allowWebViewUserZoom,
            { articleAccess(currentArticle) },
            { articleAccess(it) },
            proxyOpenUrl,
            proxyOpenDeeplinkUrl
        )
        swiperController = SwiperViewController(this, newsPagerAdapter!!, this)
        intent.getStringExtra(KEY_LOCAL_AD_SLOT_IDENTIFIER)?.let { slotIdentifier = it }
        // Slot ads are configured only if either extra supplied an identifier.
        slotIdentifier?.let { swiperController?.configureSlotAds(adManager, it) }

        groupId = intent.getStringExtra(GROUP_ID)
        // A null groupId or an unknown key gives no tracker, and updateFrontTabTracker then has
        // nothing to notify.
        frontTabTracker = FrontTabTrackerHolder.frontTabTrackers[groupId]
        // Invokes the factory primed in the companion before launch with groupId. If there is no
        // factory, it throws.
        newsFullArticlesProvider = articleProviderFactory?.invoke(groupId)
            ?: throw IllegalStateException("no article provider factory available")
        // Without a feed provider factory, MRAID file lookups fall back to a function that always
        // returns null.
        val getMraidFile = NewsFeedProviderFactoryHolder.factory?.mraidFileProvider
            ?: { null }
        httpServer = NewsArticleHttpServer(
            newsFullArticlesProvider,
            getMraidFile,
            Executors.newSingleThreadScheduledExecutor(),
            ExecutorPool.cpuExecutor,
            0
        )
        // Started before it is handed to the adapter, so the adapter never receives a server that
        // has not started. onDestroy stops it.
        httpServer!!.start()
        newsPagerAdapter?.setArticlesProvider(newsFullArticlesProvider, httpServer!!)

        // Registers for paywall state changes, which arrive in newsPaywallDidChangeState and
        // refresh the current paywall overlay.
        paywall?.addStateListener(this)

        purchaseManager = productDetailManagerProvider.productDetailManager(
            this,
            paywallIapContext
        )

        // The handler's callback opens the matched article id through openArticle with bundle
        // matching on, and forwards the handler's completion to it.
        intent.getStringExtra(UNIVERSAL_LINK_PARSER_JS)?.let {
            articleLinkHandler = NewsArticleLinkHandler(it, intent.extras) { id, _, onCompletion ->
                openArticle(id, true, onCompletion)
            }
        }

        modal = intent.getBooleanExtra(MODAL, false)
        isUpdatingFrontTabTrackerEnabled = intent.getBooleanExtra(UPDATE_FRONT_TAB, true)

        articleOpener = NewsArticleOpener.factory?.newArticleOpener()
        // Comes from ACCESS_ENTITLEMENTS and stays null when the extra is absent.
        accessEntitlements = intent.getStringArrayExtra(ACCESS_ENTITLEMENTS)

        // Runs last because it reads the adapter, the provider and the intent's source article id
        // prepared above.
        setupView()
    }

    /**
     * The event writer is closed on each pause and again in onDestroy.
     */
    override fun onPause() {
        super.onPause()
        eventListener.onClose()
    }

    /**
     * Releases what this activity owns before calling super: the HTTP server, the purchase
     * manager, the link handler and the adapter.
     */
    override fun onDestroy() {
        httpServer?.stop()
        eventListener.onClose()
        purchaseManager?.dispose()
        articleLinkHandler?.invalidate()
        newsPagerAdapter?.invalidate()
        super.onDestroy()
    }

    /**
     * While fullscreen video is shown, back only leaves fullscreen. Otherwise the front tab
     * tracker gets the current article's tab, and normal back handling follows. That handling pops
     * an open photo gallery fragment first.
     */
    override fun onBackPressed() {
        if (isDisplayingVideoInFullscreen) {
            onHideCustomView()
        } else {
            updateFrontTabTracker()
            super.onBackPressed()
        }
    }

    /**
     * Each link is reported to analytics first. With a link handler, a URL that parses is offered
     * to it. If the handler declines, the URL opens externally. If it accepts but has not
     * completed yet, the loading indicator is shown until the completion hides it. A completion
     * reporting false also opens the original URL externally.
     */
    override fun onLinkClicked(url: String, article: NewsArticle) {
        onLinkClickedFromArticle(url, article)

        val linkHandler = this.articleLinkHandler
        if (linkHandler != null) {
            // Lets a completion that runs synchronously inside handleUrl be detected, so the
            // indicator is not shown after it was already hidden.
            var completionCalled = false
            val linkCompletion: (Boolean) -> Unit = { opened ->
                completionCalled = true
                findViewById<View?>(R.id.loadContentFromLinkIndicator)?.isVisible = false
                if (!opened) {
                    CommonIntentLauncher.openUrl(url, this)
                }
            }
            // java.net.URL throws on malformed strings. A null result counts as malformed and goes
            // to the plain external opener. A valid URL is passed on in its toString form.
            val validatedUrl = tryCatch { URL(url) }?.toString()
            if (validatedUrl != null) {
                if (!linkHandler.handleUrl(validatedUrl, linkCompletion)) {
                    CommonIntentLauncher.openUrl(validatedUrl, this)
                }
                else if (!completionCalled) {
                    // Loading indicator stays visible until the completion is called
                    findViewById<View?>(R.id.loadContentFromLinkIndicator)?.isVisible = true
                }
            }
            else {
                CommonIntentLauncher.openUrl(url, this)
            }
        } else {
            CommonIntentLauncher.openUrl(url, this)
        }
    }

    override fun onOpenSignIn() {
        openSignIn()
    }

    /**
     * Opens the sign-in screen with the context tag "signin". It does nothing when the HTML
     * provider has no sign-in file or the overlay container is missing. The presenter's access
     * lambda reads currentArticle only when it is called.
     */
    private fun openSignIn() {
        val paywallScreenFile = newsPaywallHtmlProvider.signInScreenFile
        if (paywallScreenFile == null) return
        val overlayContainer = this.overlayContainer ?: return
        this.purchaseFlowViewPresenter = PurchaseFlowViewPresenter(
            httpServer,
            newsPaywallHtmlProvider,
            paywallScreenFile,
            overlayContainer,
            paywall,
            paywallIapContext,
            { articleAccess(currentArticle) },
            "signin")
            .apply {
                listener = this@NewsArticleActivity
                presentView(currentArticle)
            }
    }

    /**
     * Disposes the screen with true and drops the reference, so later listener callbacks find no
     * presenter.
     */
    override fun onCloseViewRequest() {
        purchaseFlowViewPresenter?.dispose(true)
        purchaseFlowViewPresenter = null
    }

    /**
     * Only a presenter opened with the "paywall" context, from updatePaywallScreen, closes the
     * whole swiper, and it is disposed with false. Presenters from "purchase" or "signin" are
     * disposed with true, and the articles stay open.
     */
    override fun onCloseButtonClicked() {
        val context = purchaseFlowViewPresenter?.initialContext
        val contextOpenedInPaywall = context == "paywall"

        purchaseFlowViewPresenter?.dispose(!contextOpenedInPaywall)
        purchaseFlowViewPresenter = null

        if (contextOpenedInPaywall) {
            closeSwiper()
        }
    }

    override fun onSignInClicked() {
        // Todo: implement this.
    }

    override fun onRestorePurchases() {
        purchaseManager?.restorePurchases()
    }

    /**
     * Closes any purchase screen first, then asks the paywall to reset its meter. The state
     * listener then refreshes the overlay.
     */
    override fun onResetMeterClicked() {
        purchaseFlowViewPresenter?.dispose(true)
        purchaseFlowViewPresenter = null
        paywall?.debug_resetMeter()
    }

    /**
     * Product identifiers the IAP context does not know are ignored. The current presenter becomes
     * the purchase error listener before the purchase starts.
     */
    override fun onStartPurchase(productIdentifier: String) {
        val product = paywallIapContext.productForIdentifier(productIdentifier) ?: return
        paywallIapContext.setPurchaseErrorListener(this.purchaseFlowViewPresenter)
        purchaseManager?.purchase(product)
    }

    /**
     * Lets the presented screen lock or unlock page swiping while it is shown.
     */
    override fun onSetSwipingEnabled(enabled: Boolean) {
        swiperController?.setSwipeEnabled(enabled)
    }

    /**
     * Builds the toolbar and swiper inside m_news_swiper. If the controller has no swiper view, it
     * returns early, and close mode, the share button and the start position are left unset.
     */
    private fun setupView() {
        setContentView(R.layout.m_news_swiper)

        val swipeViewParent = findViewById<FrameLayout>(R.id.m_articles_swiperview_container)
        toolbarScrollIndicator = (findViewById<ToolbarScrollIndicator>(R.id.m_articles_toolbar_scrollindicator))
        overlayContainer = findViewById(R.id.m_overlay_container)
        // The meter strip exists only with a paywall. Tapping "get access" opens the purchase
        // screen, then logs the tap for the current article if there is one.
        if (paywall != null) {
            val stripContainer = toolbarScrollIndicator?.findViewById<FrameLayout>(R.id.m_extra_content_container)
            val paywallMeterStripView = PaywallMeterStripView(
                this,
                backgroundColor = newsArticlesDisplayConfiguration.paymeterBackgroundColor,
                foregroundColor = newsArticlesDisplayConfiguration.paymeterTextColor
            )
            paywallMeterStripView.setOnGetAccessClickListener {
                onPaywallMeterSubscribe()
                currentArticle?.let {
                    onPaymeterGetAccessTapped(it)
                }
            }
            this.paywallMeterStripView = paywallMeterStripView
            stripContainer?.addView(paywallMeterStripView)
        }

        // Inflated without attaching to the toolbar, then added to the inner top scroll bar
        // container.
        val articleTopBarContent = layoutInflater.inflate(R.layout.m_articles_top_bar_content, toolbarScrollIndicator, false)
        val topScrollBarContent = toolbarScrollIndicator?.findViewById<ViewGroup>(R.id.m_top_scroll_bar_content)
        topScrollBarContent?.addView(articleTopBarContent)

        // Uses the page count known at this point. dataSetUpdated refreshes it when the adapter's
        // data changes.
        val numberOfItems = newsPagerAdapter?.pageCount ?: 0
        toolbarScrollIndicator?.numSteps = numberOfItems
        titleView = toolbarScrollIndicator?.findViewById(R.id.m_articles_top_scroll_bar_title)
        titleView?.setTextColor(newsArticlesDisplayConfiguration.articleBrowserForegroundColor)

        val scrollIndicator = toolbarScrollIndicator?.findViewById<View>(R.id.m_scroll_indicator)
        val scrollIndicatorBackground = toolbarScrollIndicator?.findViewById<View>(R.id.m_scroll_indicator_background)
        showArticleCounter = newsArticlesDisplayConfiguration.showArticleCounter
        scrollIndicator?.setBackgroundColor(newsArticlesDisplayConfiguration.articleBrowserTintColor)
        scrollIndicatorBackground?.setBackgroundColor(newsArticlesDisplayConfiguration.articleBrowserDividerColor)

        // Also stored in the swiperView field, which dataSetUpdated and
        // newsPaywallDidChangeAccessState read later.
        swiperView = swiperController?.swiperView ?: return
        val layoutParams = LinearLayoutCompat.LayoutParams(
            LinearLayoutCompat.LayoutParams.MATCH_PARENT,
            LinearLayoutCompat.LayoutParams.MATCH_PARENT
        )
        swiperView!!.layoutParams = layoutParams

        // Must run after the top bar content is inflated, because it looks up buttons and the
        // title inside that content.
        configureCloseMode(newsArticlesDisplayConfiguration)

        shareArticleButton = toolbarScrollIndicator?.findViewById(R.id.m_articles_top_scroll_bar_share_article_button)

        shareArticleButton?.setOnClickListener { shareCurrentArticle() }
        shareArticleButton?.setColorFilter(newsArticlesDisplayConfiguration.articleBrowserTintColor)

        swipeViewParent.addView(swiperView)
        // The start page is applied after the view is in the hierarchy.
        setStartPosition(swiperView!!)
    }

    /**
     * Logs the close event for the current article with the paywall counters, using zeros and
     * false when there is no paywall. It updates the front tab tracker, reports the screen change,
     * tells the previous-screen tracker the user is back on the section front, and finishes with a
     * slide-down animation.
     */
    private fun closeSwiper() {
        currentArticle?.let {
            // indexOf gives -1 for an article the provider does not list. The section lookup then
            // compares against page 0.
            val articleIndex = newsFullArticlesProvider.articles.indexOf(it)
            onArticlesViewClosed(
                it,
                navigationSource,
                navigationGesture,
                sectionNameForPageIndex(articleIndex, newsFullArticlesProvider),
                paywall?.numberOfRemainingFreeArticles ?: 0,
                paywall?.numberOfUsedFreeArticles ?: 0,
                paywall?.numberOfFreeArticlesForPeriod ?: 0,
                paywall?.paymeterConsumedByArticle(it) ?: false
            )
            updateFrontTabTracker()
        }
        screenTracker.currentScreenChanged("CloseArticleSwiper")
        previousAnalyticsDataTracker?.let { it.userDidNavigateToScreenWithAnalyticsData(it.currentSectionFrontAnalyticsData) }
        finish()
        overridePendingTransition(R.anim.m_fade_in, R.anim.m_slide_out_down)
    }

    /**
     * Close-button mode applies to CLOSE_BUTTON or any modal launch: it shows a localized, tinted
     * close button and pads only the title's left side. Every other mode shows a tinted back
     * button and makes both it and the title close the swiper, padding the bar container on both
     * sides.
     */
    private fun configureCloseMode(config: NewsArticlesDisplayConfiguration) {
        val ancestorView = toolbarScrollIndicator?.findViewById<View>(R.id.m_articles_top_bar_container) as LinearLayout?
        val closeButton = toolbarScrollIndicator?.findViewById<Button>(R.id.m_articles_top_scroll_bar_close_button)
        val backButton = toolbarScrollIndicator?.findViewById<ImageButton>(R.id.m_articles_top_scroll_bar_back_button)
        val titleView = toolbarScrollIndicator?.findViewById<TextView>(R.id.m_articles_top_scroll_bar_title)
        if (config.articleCloseMode == ArticleCloseMode.CLOSE_BUTTON || modal) {
            closeButton?.visibility = View.VISIBLE
            closeButton?.setOnClickListener { closeSwiper() }
            closeButton?.text = localeContext.getString(R.string.ui_close_button)
            closeButton?.setTextColor(config.articleBrowserTintColor)
            titleView?.setPadding(resources.getDimensionPixelSize(R.dimen.m_articles_top_bar_title_left_padding), 0, 0, 0)
            backButton?.visibility = View.GONE
        } else {
            closeButton?.visibility = View.GONE
            backButton?.visibility = View.VISIBLE
            backButton?.setColorFilter(config.articleBrowserTintColor)
            titleView?.setTextColor(config.articleBrowserTintColor)
            backButton?.setOnClickListener { closeSwiper() }
            titleView?.setOnClickListener { closeSwiper() }
            val padding = resources.getDimensionPixelSize(R.dimen.m_articles_top_bar_horizontal_padding)
            ancestorView?.setPadding(padding, 0, padding, 0)
        }
    }

    /**
     * Both builders always set the source id. UUID.fromString throws on a missing or malformed
     * value. If no article matches, indexOfFirst gives -1, and that index goes to both the toolbar
     * and the swiper.
     */
    private fun setStartPosition(swiperView: SwiperView) {
        val sourceArticleId = UUID.fromString(intent.getStringExtra(SOURCE_ARTICLE_ID))
        val currentPageIndex = newsFullArticlesProvider.articles.indexOfFirst { it.uuid() == sourceArticleId }
        toolbarScrollIndicator?.setCurrentStep(currentPageIndex)
        swiperView.setCurrentPageIndex(currentPageIndex, false)
    }

    /**
     * Shares only when the article has a share link, as plain text "title url". The chooser
     * reports the picked target through a broadcast to ArticleShareIntentReceiver, which gets the
     * article from the static field set just before. Request code 0 with FLAG_UPDATE_CURRENT
     * reuses one PendingIntent across shares.
     */
    @Suppress("NestedBlockDepth")
    private fun shareCurrentArticle() {
        val article = currentArticle ?: return
        if (!article.shareLinkUrl.isNullOrEmpty()) {
            val sharingIntent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, "${article.title} ${article.shareLinkUrl}")
            }
            onShareSheetOpen(article)
            ArticleShareIntentReceiver.currentArticle = article
            val broadcastIntent = Intent(this, ArticleShareIntentReceiver::class.java)
            val broadcastSender = PendingIntent.getBroadcast(this, 0, broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT or AndroidVersionUtils.immutableFlag()).intentSender
            val chooserIntent = Intent.createChooser(sharingIntent, null, broadcastSender)
            startActivity(chooserIntent)
        }
    }

    /**
     * Presents the paywall screen with the "paywall" context when the view model supplies a file.
     * It returns null without presenting when there is no file or no overlay container. Each call
     * with a file replaces the presenter field.
     */
    private fun updatePaywallScreen(paywallFile: File?, article: NewsArticle) = paywallFile?.let {
        val overlayContainer = this.overlayContainer ?: return@let null
        this.purchaseFlowViewPresenter = PurchaseFlowViewPresenter(
            httpServer,
            newsPaywallHtmlProvider,
            paywallFile,
            overlayContainer,
            paywall,
            paywallIapContext,
            { articleAccess(article) },
            "paywall")
            .apply {
                listener = this@NewsArticleActivity
                presentView(currentArticle)
            }
    }

    /**
     * Updates everything for a newly shown page. currentArticle is set first because the title,
     * share button and paywall refresh all read it.
     */
    override fun onPageDidAppear(position: Int) {
        screenTracker.currentScreenChanged("ArticlePageSwipe")
        currentArticle = articleAtIndex(position)
        newsPagerAdapter?.mraidWebViewWrapperAtIndex(position)?.let { it.didAppear() }
        toolbarScrollIndicator?.setCurrentStep(position)
        updateTitle(position)
        updateShareButtonVisibility()
        updatePaywall()

        // A page with a meter overlay, paywall overlay or paywall file gets only an overlay
        // navigation event. A full page view for such an article can be sent later by
        // newsPaywallDidChangeAccessState after requestMeteredAccessToArticle.
        currentArticle?.let {
            val viewModel = paywallViewModelProvider.viewModel(it)
            val hasOverlay = viewModel.meterOverlayFile != null || viewModel.paywallOverlayFile != null
            val hasPaywall = viewModel.paywallFile != null
            if (hasOverlay || hasPaywall) {
                eventListener.onNavigatedToPageWithOverlay(it)
            }
            else {
                analyticsSendOnNavigatedToPage(it, position)
            }
            previousAnalyticsDataTracker?.let { t -> t.userDidNavigateToScreenWithAnalyticsData(it.analyticsData) }
        }
        navigationSource = PageViewEventNavigationSource.ARTICLE
        // Any pending access analytics belong to a previous page and are dropped.
        analyticsRequestedAccessForArticle = null
    }

    /**
     * Only tells the page's MRAID web view wrapper, if any, that it left the screen.
     */
    override fun onPageDidDisappear(position: Int) {
        newsPagerAdapter?.mraidWebViewWrapperAtIndex(position)?.didDisappear()
    }

    /**
     * Progress rising since the last call is recorded as LEFT_SWIPE and falling as RIGHT_SWIPE.
     * Zero progress leaves the gesture unchanged. The toolbar slides up only in the two edge cases
     * below; otherwise it stays at y 0. For example, at progress 0.25 the previous-page case sets
     * y to -0.75 times the height, and the next-page case sets y to -0.25 times the height.
     */
    override fun onPan(swipeProgress: Float, pageIndex: Int, nextPageIndex: Int) {
        if (swipeProgress > 0f) {
            navigationGesture = if (previousPercent < swipeProgress) {
                Gesture.LEFT_SWIPE
            }
            else {
                Gesture.RIGHT_SWIPE
            }
        }
        previousPercent = swipeProgress
        val invertPercent = 1f - swipeProgress
        val fromPercent = 1f - invertPercent
        // True when pageIndex is -1 and nextPageIndex is not 0.
        val animatingToPreviousPage = pageIndex == -1 && nextPageIndex != 0
        // True when nextPageIndex is -1 and pageIndex is not the last page. With no adapter, the
        // last index counts as -1.
        val animatingToNextPage = nextPageIndex == -1 && pageIndex != (newsPagerAdapter?.pageCount ?: 0) - 1
        val shouldShowToolbar = !(animatingToPreviousPage || animatingToNextPage)

        if (animatingToPreviousPage) {
            toolbarScrollIndicator?.y = -(invertPercent * toolbarScrollIndicator!!.height)
        }

        if (animatingToNextPage) {
            toolbarScrollIndicator?.y = -(fromPercent * toolbarScrollIndicator!!.height)
        }

        if (shouldShowToolbar) {
            toolbarScrollIndicator?.y = 0f
        }

        // Forwards the raw progress and both indices so the indicator can move between steps.
        toolbarScrollIndicator?.setScrollIndicatorProgress(swipeProgress, pageIndex, nextPageIndex)
    }

    /**
     * Reverses onShowCustomView: drops the fullscreen flag, removes and forgets the video view,
     * and restores the default orientations.
     */
    override fun onHideCustomView() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        overlayContainer?.removeView(videoViewContainer)
        isDisplayingVideoInFullscreen = false
        videoViewContainer = null
        setDefaultOrientationSupport()
    }

    /**
     * Only FrameLayout views are shown fullscreen; other views leave the state unchanged. The view
     * fills the overlay container, and all orientations are allowed while it is displayed.
     */
    override fun onShowCustomView(view: View, callback: WebChromeClient.CustomViewCallback) {
        if (view is FrameLayout) {
            isDisplayingVideoInFullscreen = true
            videoViewContainer = view
            overlayContainer?.addView(videoViewContainer, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            enableFullOrientationSupport()
        }
    }

    /**
     * Resolves an asset's local name to a file under the article's asset directory. articleUuid
     * must be a valid UUID string. If no directory is known, File uses localName alone, so the
     * path is resolved against the working directory.
     */
    override fun localPathFromLocalName(localName: String, articleUuid: String): String {
        val uuid = UUID.fromString(articleUuid)
        val assetDir = newsFullArticlesProvider.feedAssetDirForArticle(uuid)
        val articleAssetDir: String? = assetDir?.assetDirPathForArticle(articleUuid)
        return File(articleAssetDir, localName).absolutePath
    }

    /**
     * Same flow as openSignIn, but with the paywall screen file and the "purchase" context. It
     * does nothing without that file or the overlay container.
     */
    override fun onPaywallMeterSubscribe() {
        val paywallScreenFile = newsPaywallHtmlProvider.paywallScreenFile ?: return
        val overlayContainer = this.overlayContainer ?: return
        this.purchaseFlowViewPresenter = PurchaseFlowViewPresenter(
            httpServer,
            newsPaywallHtmlProvider,
            paywallScreenFile,
            overlayContainer,
            paywall,
            paywallIapContext,
            { articleAccess(currentArticle) },
            "purchase")
            .apply {
                listener = this@NewsArticleActivity
                presentView(currentArticle)
            }
    }

    override fun onPaywallMeterSignIn() {
        openSignIn()
    }

    /**
     * Sets the toolbar height to the action bar height plus the extra amount, by changing its
     * existing layout params in place. It does nothing while the toolbar has no layout params.
     */
    private fun setToolbarAdditionalHeight(additionalHeight: Int) {
        val layoutParams = toolbarScrollIndicator?.layoutParams
        val height = actionBarHeight(this) + additionalHeight
        if (layoutParams != null) {
            layoutParams.height = height
        }
    }

    /**
     * A non-null strip text grows the toolbar by the strip height dimension and updates both
     * texts. A null text shrinks the toolbar back to the action bar height and leaves the strip's
     * old text in place.
     */
    private fun updateMeterStrip(meterStripText: String?, meterStripGetAccessText: String?) {
        if (meterStripText != null) {
            val paywallMeterHeight = resources.getDimensionPixelSize(R.dimen.m_paywall_meter_strip_height)
            setToolbarAdditionalHeight(paywallMeterHeight)
            paywallMeterStripView?.setText(meterStripText)
            paywallMeterStripView?.setGetAccessText(meterStripGetAccessText)
        }
        else {
            setToolbarAdditionalHeight(0)
        }
    }

    /**
     * Skipped until setupView has created both views. Otherwise it reloads pages, then resizes the
     * step count and realigns the indicator to the swiper's current page.
     */
    override fun dataSetUpdated() {
        val swiperView = this.swiperView
        val toolbarScrollIndicator = this.toolbarScrollIndicator
        if (swiperView != null && toolbarScrollIndicator != null) {
            swiperView.reloadData()
            toolbarScrollIndicator.numSteps = newsPagerAdapter?.pageCount ?: 0
            toolbarScrollIndicator.setCurrentStep(swiperView.currentPageIndex)
        }
    }

    /**
     * With no article opener, the completion is called with false right away.
     */
    private fun openArticle(id: String, matchBundleId: Boolean, completion: (Boolean) -> Unit) {
        val opener = this.articleOpener
        if (opener != null) {
            opener.openArticleId(
                id,
                groupId,
                PageViewEventNavigationSource.ARTICLE,
                matchBundleId,
                true,
                completion
            )
        }
        else {
            completion(false)
        }
    }

    /**
     * Returns false when the URL matches no photo in any of the article's galleries, so the caller
     * can handle it another way. Otherwise it starts downloads and opens the first matching
     * gallery at the matching photo.
     */
    override fun photoGalleryUrlIntercepted(url: String, article: NewsArticle): Boolean {
        val photos = photoGalleryFromUrl(url, article) ?: return false
        val photoIndex = photos.indexOfFirst { photo -> photo.matchesUrl(url) }
        startLoadingGalleryPhotos(article)
        openGallery(photos, photoIndex, article)
        return true
    }

    /**
     * Both downloads start with empty completions, and nothing here waits for them. Either call is
     * skipped when the article has no content provider.
     */
    private fun startLoadingGalleryPhotos(article: NewsArticle) {
        val uuid = article.uuid()
        val articleProvider = newsFullArticlesProvider.articleContentProviderForArticle(uuid)
        articleProvider?.downloadAssetsForArticle(article, NewsArticleAssetType.PHOTOS_REQUIRED_BY_HTML) { }
        articleProvider?.downloadAssetsForArticle(article, NewsArticleAssetType.GALLERY_PHOTOS) { }
    }

    private fun photoGalleryFromUrl(url: String, article: NewsArticle) =
        article.photoGalleries?.firstOrNull { photoGallery ->
            photoGallery.any { photo ->
                photo.matchesUrl(url)
            }
        }

    /**
     * When nothing is left to show, no fragment opens. The fragment goes onto the back stack under
     * the overlay container, so back closes it.
     */
    private fun openGallery(galleryContent: List<NewsPhoto>, initialPhotoIndex: Int, article: NewsArticle) {
        // Filter out photos that are not in cache since we're offline
        val galleryContentToShow = if (networkStateProvider.isInternetConnectionAvailable()) {
            galleryContent
        }
        else {
            galleryContent.filter { photo -> photo.localName != null }
        }
        if (galleryContentToShow.isEmpty()) return
        val articleIndex = newsFullArticlesProvider.articles.indexOf(article)
        // maxOf clamps a negative start index to 0.
        val fragment = PhotoGalleryFragment.newInstance(ArrayList(galleryContentToShow), maxOf(0, initialPhotoIndex), article, sectionNameForPageIndex(articleIndex, newsFullArticlesProvider), "article")
        supportFragmentManager.beginTransaction()
            .add(R.id.m_overlay_container, fragment, "photo_gallery")
            .addToBackStack("Photo Gallery")
            .commit()
    }

    /**
     * Also used by the adapter, through PaywallInfoProvider, to pick overlays per article.
     */
    override fun paywallViewModel(article: NewsArticle): ViewModel {
        return paywallViewModelProvider.viewModel(article)
    }

    //
    // Access control
    //

    private fun updatePaywall() {
        // Does nothing until a current article exists. Otherwise it refreshes the paywall screen,
        // the meter strip and the adapter's paywall-dependent views, in that order.
        currentArticle?.let {
            val viewModel = paywallViewModel(it)
            updatePaywallScreen(viewModel.paywallFile, it)
            updateMeterStrip(viewModel.meterStripText, viewModel.meterStripGetAccessText)
            newsPagerAdapter?.modifyViewsIfNeededByPaywall()
        }
    }

    /**
     * Any paywall state change drops the pending access request, so its deferred page view is
     * never sent.
     */
    override fun newsPaywallDidChangeState(newsPaywall: NewsPaywall) {
        updatePaywall()
        analyticsRequestedAccessForArticle = null
    }

    /**
     * Sends the deferred page view only if this event is for the article this activity requested
     * access to, and it is still the current page. The return inside the elvis exits the whole
     * method when there is no swiper view, which skips the clearing on the last line.
     */
    override fun newsPaywallDidChangeAccessState(newsPaywall: NewsPaywall, article: UUID) {
        updatePaywall()
        analyticsRequestedAccessForArticle?.let {
            if (it.uuid() == article) {
                if (this.currentArticle == it) {
                    analyticsSendOnNavigatedToPage(it, swiperView?.currentPageIndex ?: return)
                }
            }
        }
        analyticsRequestedAccessForArticle = null
    }

    /**
     * Acts only when the paywall says the article can be accessed through the meter. It remembers
     * the article, listens for its access change, requests metered access, and logs the
     * consumption with counters read after the request.
     */
    override fun requestMeteredAccessToArticle(article: NewsArticle) {
        val paywall = this.paywall ?: return
        if (paywall.accessStateForArticle(article) == NewsArticleAccessState.CAN_BE_ACCESSED_VIA_METERED_PAYWALL) {
            analyticsRequestedAccessForArticle = article
            paywall.addArticleListener(this, article.uuid())
            paywall.requestMeteredAccessToArticle(article)
            val articleIndex = newsFullArticlesProvider.articles.indexOf(article)
            onArticlePaymeterConsumed(
                article,
                navigationSource,
                navigationGesture,
                sectionNameForPageIndex(articleIndex, newsFullArticlesProvider),
                paywall.numberOfRemainingFreeArticles,
                paywall.numberOfUsedFreeArticles,
                paywall.numberOfFreeArticlesForPeriod,
                paywall.paymeterConsumedByArticle(article)
            )
        }
    }

    /**
     * Missing paywall values are reported as zero counters and false.
     */
    private fun analyticsSendOnNavigatedToPage(article: NewsArticle, index: Int) {
        eventListener.onNavigatedToPage(
            article,
            navigationSource,
            navigationGesture,
            sectionNameForPageIndex(index, newsFullArticlesProvider),
            paywall?.numberOfRemainingFreeArticles ?: 0,
            paywall?.numberOfUsedFreeArticles ?: 0,
            paywall?.numberOfFreeArticlesForPeriod ?: 0,
            paywall?.paymeterConsumedByArticle(article) ?: false
        )
    }

    /**
     * Out-of-range indices, including -1 from onPan or setStartPosition, give null instead of
     * throwing.
     */
    private fun articleAtIndex(index: Int): NewsArticle? {
        return if (index >= 0 && index < newsFullArticlesProvider.articles.size) {
            return newsFullArticlesProvider.articles[index]
        }
        else {
            null
        }
    }

    /**
     * Gives "unknown" when there is no paywall or the paywall returns null.
     */
    private fun articleAccess(article: NewsArticle?): String {
        return paywall?.accessHtmlContextStateForArticle(article) ?: "unknown"
    }

    /**
     * A null current article or a missing or empty share link hides the button.
     */
    private fun updateShareButtonVisibility() {
        if (currentArticle?.shareLinkUrl.isNullOrEmpty()) {
            shareArticleButton?.visibility = View.GONE
        }
        else {
            shareArticleButton?.visibility = View.VISIBLE
        }
    }

    /**
     * Does nothing when disabled, when there is no current article, or when the provider knows no
     * tab for it.
     */
    private fun updateFrontTabTracker() {
        if (isUpdatingFrontTabTrackerEnabled) {
            val article = currentArticle ?: return
            val tabId = newsFullArticlesProvider.tabIdForArticle(article)
            if (tabId != null) {
                frontTabTracker?.frontTabChangedToTab(tabId)
            }
        }
    }

    /**
     * Checks in order. First comes the counter, for example position 2 of 10 pages shows "3 / 10".
     * Then the forced title, then a blank title for non-SECTION_NAME close modes or modal
     * launches. Last is the section title, with the localized default used when no section
     * matches.
     */
    @SuppressLint("SetTextI18n")
    private fun updateTitle(position: Int) {
        val title = titleFromSection(position, newsFullArticlesProvider)
            ?: localeContext.getString(R.string.ui_default_news_section_title)
        val numberOfItems = newsPagerAdapter?.pageCount ?: 0

        when {
            showArticleCounter && (numberOfItems > 1) -> titleView?.text = "${position + 1} / $numberOfItems"
            forcedBackTitle != null -> titleView?.text = forcedBackTitle
            newsArticlesDisplayConfiguration.articleCloseMode != ArticleCloseMode.SECTION_NAME || modal -> titleView?.text = ""
            else -> titleView?.text = title
        }
    }

    companion object {
        /**
         * Intent extra keys written by the builders below and read back in onCreate.
         */
        const val KEY_GLOBAL_AD_SLOT_IDENTIFIER = "global_ad_slot_identifier"
        const val KEY_LOCAL_AD_SLOT_IDENTIFIER = "local_ad_slot_identifier"
        const val KEY_NEWS_DISPLAY_CONFIGURATION = "news_display_configuration"
        const val NAVIGATION_SOURCE = "navigation_source"
        const val UNIVERSAL_LINK_PARSER_JS = "articles_link_id_extractor_js"
        const val GROUP_ID = "group_id"
        const val MODAL = "modal"
        const val UPDATE_FRONT_TAB = "update_front_tab"
        const val ACCESS_ENTITLEMENTS = "access_entitlements"
        const val ALL_ACCESS_ENTITLEMENT_PRODUCT_TAGS = "all_access_entitlement_product_tags"

        const val SOURCE_ARTICLE_ID = "source_article_id"
        const val FORCED_BACK_TITLE = "forced_back_title"

        /**
         * Gives an empty string instead of null for analytics fields.
         */
        private fun sectionNameForPageIndex(index: Int, provider: NewsFullArticlesProvider): String {
            return titleFromSection(index, provider) ?: ""
        }

        /**
         * Scans sections from last to first and returns the first one whose start page is at most
         * index + 1. A section without a page number counts as Int.MAX_VALUE and never matches.
         * For sections starting at 1 and 5, index 5 gives the second section and index 3 gives the
         * first.
         */
        private fun titleFromSection(index: Int, provider: NewsFullArticlesProvider): String? {
            for (articleSection in provider.sections.asReversed()) {
                val sectionStartPageNumber = articleSection.pageNumber ?: Int.MAX_VALUE
                if (sectionStartPageNumber <= index + 1) {
                    return articleSection.title
                }
            }
            return null
        }

        /**
         * Returns null, after showing any message itself, when the article may not open. The
         * paywall branch treats the first condition as (no full access and metered) or premium,
         * and states other than NO_ACCESS fall through to open. Without a paywall, a non-free
         * article needs full access or the no-access alert is shown. A free article opened without
         * full access is shown without swiping.
         */
        private fun createIntent(
            activity: Activity,
            newsAccess: NewsAccess,
            userProfile: UserProfile,
            newsArticlesDisplayConfiguration: NewsArticlesDisplayConfiguration?,
            globalAdSlotIdentifier: String?,
            config: LocaleContext,
            signInCallbacks: SignInCallbacks?,
            navigationSource: PageViewEventNavigationSource,
            article: NewsArticle,
            paywall: NewsPaywall?,
            groupId: String?,
            disableSwipe: Boolean,
            updateFrontTab: Boolean,
            modal: Boolean,
            forcedBackTitle: String?
        ): Intent? {
            val networkStateProvider = NetworkStateProvider(activity)
            // Only articles that must load from an external URL are blocked offline; other
            // articles may open from local content.
            if (!networkStateProvider.isInternetConnectionAvailable() && article.shouldBeLoadedFromExternalUrl()) {
                Toast.makeText(activity, LocaleContextHolder.localeContext.getString(R.string.ui_article_not_available_in_offline_mode), Toast.LENGTH_LONG).show()
                return null
            }
            var actualDisableSwipe = article.swipeDisabled || disableSwipe
            if (paywall != null) {
                val articleAccessState = paywall.accessStateForArticle(article)
                when {
                    !newsAccess.userHasAccessToFullArticles && articleAccessState == NewsArticleAccessState.CAN_BE_ACCESSED_VIA_METERED_PAYWALL ||
                        articleAccessState == NewsArticleAccessState.NEEDS_PREMIUM_ACCESS -> {

                        if (articleAccessState == NewsArticleAccessState.CAN_BE_ACCESSED_VIA_METERED_PAYWALL) {
                            paywall.requestMeteredAccessToArticle(article)
                        }
                        // This provider is built only to find the article's index for the section
                        // name in the paymeter event.
                        val newsFullArticleProvider = NewsArticlesSwiperContentProviderFactoryHolder.newsFullArticleProviderFactory(
                            activity,
                            groupId,
                            actualDisableSwipe,
                            article.uuid()
                        )
                        val articleIndex = newsFullArticleProvider.articles.indexOf(article)
                        if (articleAccessState == NewsArticleAccessState.CAN_BE_ACCESSED_VIA_METERED_PAYWALL) {
                            onArticlePaymeterConsumed(
                                article,
                                navigationSource,
                                Gesture.TAP,
                                sectionNameForPageIndex(articleIndex, newsFullArticleProvider),
                                paywall.numberOfRemainingFreeArticles,
                                paywall.numberOfUsedFreeArticles,
                                paywall.numberOfFreeArticlesForPeriod,
                                paywall.paymeterConsumedByArticle(article)
                            )
                        }
                    }
                    // Reads the access state again instead of reusing the value from above.
                    paywall.accessStateForArticle(article) == NewsArticleAccessState.NO_ACCESS -> {
                        return null
                    }
                }
            } else if (article.meteredPaywallAccess != NewsArticle.MeteredPaywallAccess.FREE || newsAccess.userHasAccessToFullArticles) {
                if (!newsAccess.userHasAccessToFullArticles) {
                    val requiresSignIn = !userProfile.isAuthenticated && userProfile.isUserLoginEnabled
                    val paywallConfig = userProfile.appConfig?.paywallConfiguration?.paywallDisplayConfiguration?.noNewsAccessPaywallConfiguration
                    showNoNewsAccessPaywallAlert(
                        activity,
                        config,
                        paywallConfig,
                        requiresSignIn,
                        signInCallbacks
                    )
                    return null
                }
            } else {
                // A free article opened without full access is shown without swiping
                actualDisableSwipe = true
            }
            // Primes the shared factory that onCreate later invokes with groupId, so it must run
            // before the activity starts.
            NewsArticlesSwiperContentProviderFactoryHolder.updateFactoryForArticles(
                activity, actualDisableSwipe, article.uuid()
            )
            return Intent(activity, NewsArticleActivity::class.java).apply {
                putExtra(SOURCE_ARTICLE_ID, article.uuid().toString())
                putExtra(KEY_NEWS_DISPLAY_CONFIGURATION, newsArticlesDisplayConfiguration)
                putExtra(NAVIGATION_SOURCE, navigationSource)
                // The caller's global identifier goes under the local key, which onCreate prefers
                // over the global one.
                putExtra(KEY_LOCAL_AD_SLOT_IDENTIFIER, globalAdSlotIdentifier)
                putExtra(UPDATE_FRONT_TAB, updateFrontTab)
                putExtra(GROUP_ID, groupId)
                putExtra(MODAL, modal)
                putExtra(FORCED_BACK_TITLE, forcedBackTitle)
                userProfile.appConfig?.newsConfig?.universalLinkParserJs?.let {
                    putExtra(UNIVERSAL_LINK_PARSER_JS, it)
                }
                newsAccess.accessEntitlements?.let { accessEntitlements ->
                    putExtra(ACCESS_ENTITLEMENTS, accessEntitlements.toTypedArray())
                }
            }
        }

        /**
         * Needs a connection. It always marks the launch modal and makes no paywall checks. It
         * sets no group id, ad slot or forced title.
         */
        private fun createIntentForRemoteArticle(
            activity: Activity,
            article: NewsArticle,
            newsArticlesDisplayConfiguration: NewsArticlesDisplayConfiguration?,
            navigationSource: PageViewEventNavigationSource,
            updateFrontTab: Boolean,
            userProfile: UserProfile,
            accessEntitlements: List<String>?
        ): Intent? {
            if (!NetworkStateProvider(activity).isInternetConnectionAvailable()) {
                Toast.makeText(activity, LocaleContextHolder.localeContext.getString(R.string.ui_article_not_available_in_offline_mode), Toast.LENGTH_LONG).show()
                return null
            }
            return Intent(activity, NewsArticleActivity::class.java).apply {
                putExtra(SOURCE_ARTICLE_ID, article.uuid().toString())
                putExtra(KEY_NEWS_DISPLAY_CONFIGURATION, newsArticlesDisplayConfiguration)
                putExtra(NAVIGATION_SOURCE, navigationSource)
                putExtra(UPDATE_FRONT_TAB, updateFrontTab)
                putExtra(MODAL, true)
                userProfile.appConfig?.newsConfig?.universalLinkParserJs?.let {
                    putExtra(UNIVERSAL_LINK_PARSER_JS, it)
                }
                accessEntitlements?.let { putExtra(ACCESS_ENTITLEMENTS, it.toTypedArray()) }
            }
        }

        /**
         * Returns false, without starting or animating anything, when createIntent refuses the
         * article.
         */
        @Suppress("CyclomaticComplexMethod")
        @JvmStatic
        fun startActivity(
            activity: Activity,
            newsAccess: NewsAccess,
            userProfile: UserProfile,
            newsArticlesDisplayConfiguration: NewsArticlesDisplayConfiguration?,
            globalAdSlotIdentifier: String?,
            localeContext: LocaleContext,
            signInCallbacks: SignInCallbacks?,
            navigationSource: PageViewEventNavigationSource,
            article: NewsArticle,
            paywall: NewsPaywall?,
            groupId: String?,
            disableSwipe: Boolean = false,
            updateFrontTab: Boolean = true,
            modal: Boolean = false,
            forcedBackTitle: String? = null
        ): Boolean {
            val intent = createIntent(
                activity,
                newsAccess,
                userProfile,
                newsArticlesDisplayConfiguration,
                globalAdSlotIdentifier,
                localeContext,
                signInCallbacks,
                navigationSource,
                article,
                paywall,
                groupId,
                disableSwipe,
                updateFrontTab,
                modal,
                forcedBackTitle
            ) ?: return false
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.m_slide_fade_in_up, R.anim.m_fade_out)
            return true
        }

        /**
         * Primes the factory for this single article only after the intent is built, so an offline
         * attempt leaves the factory untouched.
         */
        @JvmStatic
        fun startActivityForRemoteArticle(
            activity: Activity,
            article: NewsArticle,
            newsArticlesDisplayConfiguration: NewsArticlesDisplayConfiguration?,
            navigationSource: PageViewEventNavigationSource,
            updateFrontTab: Boolean,
            userProfile: UserProfile,
            accessEntitlements: List<String>?
        ): Boolean {
            val intent = createIntentForRemoteArticle(
                activity,
                article,
                newsArticlesDisplayConfiguration,
                navigationSource,
                updateFrontTab,
                userProfile,
                accessEntitlements
            ) ?: return false
            NewsArticlesSwiperContentProviderFactoryHolder.updateFactoryForRemoteArticle(article)
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.m_slide_fade_in_up, R.anim.m_fade_out)
            return true
        }
    }
}
