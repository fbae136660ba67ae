/*
 * Shows a paywall purchase flow in a web view inside a container view and keeps the page's product
 * and access context in step with the entitlement providers. presentView builds an
 * MraidWebViewWrapper, loads the initial HTML through the local article HTTP server or as a file
 * URL, and adds it to the container. The page calls back through PaywallJavascriptInterface into
 * onSignIn, onStartPurchase and onRestorePurchases, and URL callbacks are caught in
 * contentInterceptedByClient. Each of the three JS calls sets a State and registers this presenter
 * with the multi entitlements provider. The provider's update callbacks then push fresh context
 * via updateHtmlContext and, depending on State, unregister or close the view; dispose tears
 * everything down.
 */
package fi.selbenix.maggio.library.paywall

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.widget.FrameLayout
import fi.selbenix.ads.MraidWebViewWrapper
import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.Helpers
import fi.selbenix.editions.internal.catalog.CatalogEntry
import fi.selbenix.editions.internal.entitlements.DistEntitlementsProviderHolder
import fi.selbenix.editions.internal.entitlements.IssueAccess
import fi.selbenix.editions.internal.entitlements.IssueAccessInformationProvider
import fi.selbenix.maggio.library.NativeRequestQueueProvider
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.billing.SimpleIapProduct
import fi.selbenix.maggio.library.entitlements.EntitlementsWorkerEntitlementsProviderHolder
import fi.selbenix.maggio.library.entitlements.IapVerifyEntitlementsProviderHolder
import fi.selbenix.maggio.library.entitlements.MultiEntitlementsProviderHolder
import fi.selbenix.maggio.library.entitlements.UserTokenGateway
import fi.selbenix.maggio.library.event.LibraryAnalytics
import fi.selbenix.maggio.library.event.WebViewHttpEventProcessor
import fi.selbenix.maggio.library.news.InjectionContextProvider
import fi.selbenix.maggio.library.news.NewsArticle
import fi.selbenix.maggio.library.news.NewsArticleHttpServer
import fi.selbenix.maggio.library.news.paywall.PurchaseFlowWebViewCallbacks
import fi.selbenix.maggio.library.ui.ScreenTrackerHolder
import fi.selbenix.maggio.library.util.toFileUrl
import fi.selbenix.maggio.reader.Maggio
import java.io.File
import java.net.URL
import java.util.UUID

/**
 * Acts as the paywall JS interface listener, an access-information listener for the entitlement
 * providers, and the purchase-error listener of the IAP context, so all three feed into the same
 * State and page context.
 */
public class PurchaseFlowViewPresenter
    constructor(
        private val httpServer: NewsArticleHttpServer? = null,
        private val htmlProvider: AssetPackHtmlProvider,
        private val initialHtml: File,
        private val containerView: ViewGroup,
        private val paywall: NewsPaywall?,
        private val iapContext: PaywallIapContext?,
        private val accessInformationProvider: () -> String,
        val initialContext: String = "",
    ) : PaywallJavascriptInterface.Listener,
        IssueAccessInformationProvider.Listener,
        PaywallIapContext.PurchaseErrorListener {

        // Outgoing events to the host; each call is made only if a listener has been set, and the
        // presenter changes its own State before or after calling it as noted at each call site.
        public interface Listener {

            public fun onStartPurchase(productIdentifier: String)

            public fun onRestorePurchases()

            public fun onSignInClicked()

            public fun onResetMeterClicked()

            public fun onCloseButtonClicked()

            public fun onCloseViewRequest()
        }

        // A null entry leaves both guid and context null, and loadHtmlFile then falls back to the
        // global base URL.
        public class InjectionContext @JvmOverloads constructor(entry: CatalogEntry? = null ) {

            public val guid: String? = entry?.guid

            public val context: Map<String, Any>?

            init {
                // Builds a nested map of the form {"issue": {"IssueName", "ProductTag",
                // "ProductName", "IssueGuid", optional "Product", optional "Organization"}}.
                context = entry?.let {
                    mutableMapOf<String, Any>().apply {
                        val issue = mutableMapOf<String, Any>().apply {
                            put("IssueName", entry.name)
                            put("ProductTag", entry.productTag)
                            put("ProductName", entry.productName)
                            entry.product?.let {
                                put("Product", it)
                            }
                            put("IssueGuid", entry.guid)
                            entry.organizationTag?.let {
                                put("Organization", it)
                            }
                        }
                        put("issue", issue)
                    }
                }
            }
        }


        // UNKNOWN is the starting value and the value restored after a failed access update; the
        // other values are set by the JS callbacks and decide how access updates are handled.
        public enum class State {
            UNKNOWN,
            WAITING_FOR_SIGN_IN,
            PURCHASING,
            RESTORING,
        }

        private var state = State.UNKNOWN

        private var fsExecutor = ExecutorPool.getFsExecutor()
        private var uiExecutor = ExecutorPool.getUiExecutor()

        public var listener: Listener? = null

        // Cache of the last merged product list; iapProducts() reads it to keep locally set states
        // for products the store has not reported as purchased.
        private var iapProducts: List<SimpleIapProduct>? = null

        private val context = containerView.context

        private val globalKeyValueStore = Maggio.getGlobalKeyValueStore(context)

        private val entitlementsWorkerEntitlementsProvider =
            EntitlementsWorkerEntitlementsProviderHolder.entitlementsWorkerEntitlementsProvider()

        private val multiEntitlementsProvider = MultiEntitlementsProviderHolder.multiEntitlementsProvider

        private val userTokenGateway = UserTokenGateway

        // Stays null unless the holder is configured, in which case iapProducts() always yields an
        // empty list.
        private val iapVerifyEntitlementsProvider =
            if (IapVerifyEntitlementsProviderHolder.isConfigured()) IapVerifyEntitlementsProviderHolder.iapVerifyEntitlementsProvider else null
        private val webViewHttpEventProcessor = WebViewHttpEventProcessor()
        // Construction fails with an exception when no user profile can be created.
        private val userProfile = UserProfile.newInstance(containerView.context) ?: throw Exception("no userprofile")
        private val nativeRequestQueue = NativeRequestQueueProvider.getNativeRequestQueue()
        private val screenTracker = ScreenTrackerHolder.screenTracker
        private val distEntitlementsProvider = DistEntitlementsProviderHolder.getDistEntitlementsProvider()

        // Walks the provider's list, so products the provider no longer reports drop out. For
        // example, if B is cached as PURCHASING and the provider reports B in any non-purchased
        // state, the cached B is kept; once the provider reports B as PURCHASED, the provider's
        // entry replaces it.
        private fun iapProducts(): List<SimpleIapProduct> {
            // keep the previously modified state of products that aren't purchased yet
            return iapVerifyEntitlementsProvider?.getAllProducts().orEmpty().map { product ->
                // purchased products are used as they are
                if (product.state == SimpleIapProduct.State.PURCHASED) return@map product

                this.iapProducts?.firstOrNull { it.id == product.id } ?: product
            }
        }

        private var mraidWebViewWrapper: MraidWebViewWrapper? = null

        init {
            // Re-renders the page context whenever the IAP context reports new products.
            iapContext?.onUpdateIapProductsCallback = {
                updateHtmlContext()
            }
        }

        @SuppressLint("AddJavascriptInterface")
        private fun loadHtmlFile(wrapper: MraidWebViewWrapper?, file: File?, articleGuid: UUID?, injectionContext: InjectionContext?) {
            // A null file, such as a missing sign-in screen, leaves the current page untouched.
            if (file == null) {
                return
            }

            // Registered before any load so the page's script can reach the presenter under this
            // name from its first run.
            wrapper?.webView?.addJavascriptInterface(
                PaywallJavascriptInterface(this),
                "RichieAndroidPaywallJSI",
            )

            // check if an article http server has been injected
            if (httpServer != null) {
                // serve the html under the article's UUID or the injection context's guid if there is one,
                // otherwise under the global id
                var baseUrl: String
                if (articleGuid != null) {
                    baseUrl = "http://localhost:${httpServer.listeningPort}/$articleGuid/app-assets/"
                } else if (injectionContext != null && injectionContext.guid != null) {
                    InjectionContextProvider.getContexts().put(injectionContext.guid, injectionContext)
                    baseUrl = "http://localhost:${httpServer.listeningPort}/injectionContext-${injectionContext.guid}/app-assets/"
                } else {
                    baseUrl = "http://localhost:${httpServer.listeningPort}/global/app-assets/"
                }
                // The file is read on the filesystem executor and loaded on the UI executor; an
                // unreadable file yields an empty string and so a blank page.
                fsExecutor.execute {
                    val html = Helpers.loadStringFromDisk(file) ?: ""
                    uiExecutor.execute {
                        wrapper?.webView?.loadDataWithBaseURL(
                            baseUrl,
                            html,
                            "text/html; charset=UTF-8",
                            "UTF-8",
                            "",
                        )
                    }
                }
            } else {
                // Without a server the file is opened directly, so relative assets resolve against
                // the file's own location.
                wrapper?.webView?.loadUrl(file.toFileUrl())
            }
        }

        private fun loadSignInScreen(articleGuid: UUID?, injectionContext: InjectionContext?) {
            loadHtmlFile(mraidWebViewWrapper, htmlProvider.signInScreenFile, articleGuid, injectionContext)
        }

        // Refreshes the cache from the provider, then returns a copy in which the product with
        // this id is replaced by a new one in the given state; an unknown id returns the list
        // unchanged.
        private fun subscriptionProductsWithModifiedProduct(productIdentifier: String, productState: SimpleIapProduct.State): List<SimpleIapProduct> {
            iapProducts = iapProducts()
            return iapProducts.orEmpty().map {
                if (it.id == productIdentifier) {
                    return@map SimpleIapProduct(productIdentifier, productState)
                }
                it
            }
        }

        // Does nothing while no wrapper exists, i.e. before presentView or after dispose. The
        // default product list is recomputed on each call, and the free-article count is 0 without
        // a paywall.
        private fun updateHtmlContext(
            iapProducts: List<SimpleIapProduct> = iapProducts(),
            hasAppearedOnCurrentPage: Boolean = false,
        ) {
            mraidWebViewWrapper?.let {
                PaywallHtmlContext.updateContext(
                    it,
                    paywall?.numberOfRemainingFreeArticles ?: 0,
                    iapProducts,
                    accessInformationProvider,
                    userProfile,
                    hasAppearedOnCurrentPage,
                    iapContext,
                )
            }
        }

        // Builds the wrapper, assigns its listener and only then starts loading, so load and
        // callback events reach this listener.
        private fun webView(file: File, article: NewsArticle?, injectionContext: InjectionContext?): MraidWebViewWrapper {
            return MraidWebViewWrapper(context, globalKeyValueStore, nativeRequestQueue).apply {
                webView.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                webView.settings.domStorageEnabled = true

                listener = object : MraidWebViewWrapper.Listener {

                    override fun skipOverrideUrlLoading(webView: View, url: String): Boolean {
                        return false
                    }

                    override fun onLinkClicked(url: String?) {
                    }

                    override fun onClose() {
                    }

                    override fun onWebViewLoaded(aggressiveScrollingNeeded: Boolean) {
                        // The initial context is pushed only in UNKNOWN; in the other states the
                        // access-update callbacks drive updates.
                        when (this@PurchaseFlowViewPresenter.state) {
                            State.UNKNOWN -> updateHtmlContext()
                            else -> Unit
                        }
                    }

                    override fun onWebViewLoadFailed(errorCode: Int, description: String?, failingUrl: String?) {
                    }

                    override fun onProgressChanged(view: WebView, newProgress: Int) {
                    }

                    override fun onConsoleMessage(message: String?) {
                    }

                    override fun onShowCustomView(view: View, callback: WebChromeClient.CustomViewCallback) {
                    }

                    override fun onHideCustomView() {
                    }

                    override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? {
                        return null
                    }

                    // Returns true when the URL was handled here. Recognised callbacks go to the
                    // host listener, other localhost URLs are loaded inside this same web view,
                    // and anything else returns false so the wrapper handles it.
                    override fun contentInterceptedByClient(url: String): Boolean {
                        when (PurchaseFlowWebViewCallbacks.onCallback(url)) {
                            // Tells the host first, then swaps the page for the sign-in screen in
                            // the same web view, keeping the article or injection context for its
                            // base URL.
                            PurchaseFlowWebViewCallbacks.Callback.SIGN_IN -> {
                                this@PurchaseFlowViewPresenter.listener?.onSignInClicked()
                                loadSignInScreen(article?.uuid(), injectionContext)
                            }

                            PurchaseFlowWebViewCallbacks.Callback.RESET_METER -> {
                                this@PurchaseFlowViewPresenter.listener?.onResetMeterClicked()
                            }

                            PurchaseFlowWebViewCallbacks.Callback.RETURN_TO_FRONT_PAGE -> {
                                this@PurchaseFlowViewPresenter.listener?.onCloseButtonClicked()
                            }

                            PurchaseFlowWebViewCallbacks.Callback.CLOSE_VIEW -> {
                                this@PurchaseFlowViewPresenter.listener?.onCloseViewRequest()
                            }

                            else -> {
                                if ("localhost" == URL(url).host) {
                                    webView.loadUrl(url)
                                    return true
                                }
                                return false
                            }
                        }

                        return true
                    }

                    override fun onEventReceived(event: String?, jsObjectJson: String?) {
                        // The article is null when the flow was presented without one.
                        webViewHttpEventProcessor.processEvent(event, jsObjectJson, article)
                    }

                    override fun onSetConsent(consentJson: String) {
                    }

                    override fun onSetSwipingEnabled(swipeEnabled: Boolean) {
                    }

                    // Unlike the SIGN_IN callback this loads the sign-in screen without notifying
                    // the host listener.
                    override fun onOpenSignIn() {
                        loadSignInScreen(article?.uuid(), injectionContext)
                    }
                }
                loadHtmlFile(this, file, article?.uuid(), injectionContext)
            }
        }

        // With closeView false the web view stays in the container, and a later presentView then
        // returns early because the container is not empty. Listener removal covers every provider
        // this presenter may have been added to.
        public fun dispose(closeView: Boolean) {
            if (closeView) {
                containerView.removeView(mraidWebViewWrapper?.webView)
            }
            mraidWebViewWrapper?.dispose()
            mraidWebViewWrapper = null
            multiEntitlementsProvider.removeAccessInformationUpdatesListener(this)
            entitlementsWorkerEntitlementsProvider.removeAccessInformationUpdatesListener(this)
            iapVerifyEntitlementsProvider?.removeAccessInformationUpdatesListener(this)
            screenTracker.currentScreenChanged("PurchaseFlowClosed")
        }

        // Reaction depends on which JS call set the State, and the State itself is not changed
        // here.
        override fun issueAccessInformationProviderDidUpdateAccessInformation(issueAccessInformationProvider: IssueAccessInformationProvider) {
            when (state) {
                // Sign-in waits for one update only: the page is refreshed, the listener detached
                // and dist entitlements refreshed regardless of expiry.
                State.WAITING_FOR_SIGN_IN -> {
                    updateHtmlContext()
                    // disconnect the listener
                    issueAccessInformationProvider.removeAccessInformationUpdatesListener(this)
                    distEntitlementsProvider?.refreshEntitlementsIgnoringExpiry()
                }

                // Purchasing stays registered, so each further update re-renders the page.
                State.PURCHASING -> {
                    updateHtmlContext()
                }

                // Restoring is also one-shot, and the whole flow closes when the restored
                // purchases grant access to everything.
                State.RESTORING -> {
                    issueAccessInformationProvider.removeAccessInformationUpdatesListener(this)
                    updateHtmlContext()
                    val productAccess: IssueAccess = issueAccessInformationProvider.accessToEverything()
                    if (productAccess == IssueAccess.HAS_ACCESS) {
                        dispose(true)
                    }
                }

                else -> {
                }
            }
        }

        // Returns to UNKNOWN so the next page load pushes context again; the listener stays
        // registered.
        override fun issueAccessInformationUpdateDidFailWithError(issueAccessInformationProvider: IssueAccessInformationProvider, e: Exception) {
            state = State.UNKNOWN
            updateHtmlContext()
        }

        // Stores the token and profile data, then adds the listener before userSignIn is called so
        // the resulting access update is delivered here.
        override fun onSignIn(email: String, userId: String, userToken: String) {
            state = State.WAITING_FOR_SIGN_IN
            userTokenGateway.setToken(userToken)
            userProfile.userName = email
            userProfile.externalUserId = userId
            multiEntitlementsProvider.addAccessInformationUpdatesListener(this)
            entitlementsWorkerEntitlementsProvider.userSignIn()
            LibraryAnalytics.setSignedIn(true)
        }

        // Marks the page context as having appeared on the current page before asking the host to
        // restore.
        override fun onRestorePurchases() {
            state = State.RESTORING
            multiEntitlementsProvider.addAccessInformationUpdatesListener(this)
            updateHtmlContext(hasAppearedOnCurrentPage = true)
            listener?.onRestorePurchases()
        }

        // The host starts the purchase first, then the page shows this product as PURCHASING while
        // all others keep their merged states.
        override fun onStartPurchase(productIdentifier: String) {
            state = State.PURCHASING
            multiEntitlementsProvider.addAccessInformationUpdatesListener(this)
            listener?.onStartPurchase(productIdentifier)
            updateHtmlContext(iapProducts = subscriptionProductsWithModifiedProduct(productIdentifier, SimpleIapProduct.State.PURCHASING))
        }

        // Only the product's displayed state changes to PURCHASE_ERROR; State stays PURCHASING, so
        // later access updates still re-render.
        override fun onPurchaseError(productIdentifier: String) {
            updateHtmlContext(iapProducts = subscriptionProductsWithModifiedProduct(productIdentifier, SimpleIapProduct.State.PURCHASE_ERROR))
        }

        // Any child in the container, even one not added here, counts as already presented.
        public fun presentView(article: NewsArticle? = null, injectionContext: InjectionContext? = null) {
            // Already presented
            if (containerView.childCount > 0) return
            screenTracker.currentScreenChanged("PurchaseFlowDisplayed")
            mraidWebViewWrapper = webView(initialHtml, article, injectionContext)
            // Sets full-size layout again on the wrapper's web view and makes it transparent so
            // the container shows through until the page paints.
            mraidWebViewWrapper?.webView?.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            mraidWebViewWrapper?.webView?.setBackgroundColor(Color.TRANSPARENT)
            containerView.addView(mraidWebViewWrapper?.webView)
        }
    }
