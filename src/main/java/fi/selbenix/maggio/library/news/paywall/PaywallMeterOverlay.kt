/*
 * Manages an HTML overlay WebView laid over an article WebView, driven by the paywall view model
 * for that article. adjustViewsForPaywall is the entry point. It asks paywallInfoProvider for the
 * model and moves the article view down to leave room for the meter strip, or resets it. It then
 * either removes the overlay or loads the paywall or meter overlay file into it. The overlay
 * wrapper tags its own WebView so it can be found again among the container's children. viewModels
 * maps each live wrapper to the model and article it last loaded, which skips repeat loads and
 * routes page events and metered-access requests; page callbacks become Listener calls.
 */
package fi.selbenix.maggio.library.news.paywall

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.widget.FrameLayout
import com.ctinsider.newsapp.R
import fi.selbenix.ads.KeyValueStore
import fi.selbenix.ads.MraidWebViewWrapper
import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.Helpers
import fi.selbenix.maggio.library.NativeRequestQueueProvider
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.entitlements.IapVerifyEntitlementsProviderHolder
import fi.selbenix.maggio.library.event.WebViewHttpEventProcessor
import fi.selbenix.maggio.library.news.NewsArticle
import fi.selbenix.maggio.library.news.NewsArticleHttpServer
import fi.selbenix.maggio.library.news.PaywallInfoProvider
import fi.selbenix.maggio.library.paywall.PaywallHtmlContext
import fi.selbenix.maggio.library.paywall.PaywallIapContext
import fi.selbenix.maggio.library.paywall.PaywallJavascriptInterface
import fi.selbenix.maggio.library.util.actionBarHeight
import java.io.File

class PaywallMeterOverlay(
        private val context: Context,
        private val globalKeyValueStore: KeyValueStore,
        private val paywallInfoProvider: PaywallInfoProvider,
        private val listener: Listener,
        private val iapContext: PaywallIapContext,
        private val accessInformationProvider: () -> String) : PaywallJavascriptInterface.Listener
{
    interface Listener {
        fun onPaywallMeterSignIn()
        fun onPaywallMeterSubscribe()
    }

    // An entry is added when an overlay file is set and removed together with the overlay in
    // removeOverlay.
    private val viewModels = mutableMapOf<MraidWebViewWrapper, Pair<ViewModel, NewsArticle>>()
    // When set, overlay HTML is read from disk and loaded with a localhost base URL on this
    // server's port; when null, the file is loaded directly by file URI.
    var httpServer : NewsArticleHttpServer? = null
    private val webViewHttpEventProcessor = WebViewHttpEventProcessor()
    // Construction throws if UserProfile.newInstance returns null.
    private val userProfile = UserProfile.newInstance(context) ?: throw Exception("no userprofile")
    private val nativeRequestQueue = NativeRequestQueueProvider.nativeRequestQueue
    private val fsExecutor = ExecutorPool.fsExecutor
    private val uiExecutor = ExecutorPool.uiExecutor
    // Null when the holder isn't configured, and onWebViewLoaded then passes an empty product
    // list.
    private val iapVerifyEntitlementsProvider =
            if (IapVerifyEntitlementsProviderHolder.isConfigured())
                IapVerifyEntitlementsProviderHolder.iapVerifyEntitlementsProvider else null;

    // Top margin is the strip height plus the action bar height, so the article starts below both;
    // for example, a 40px strip and a 56px action bar give 96px. The cast requires
    // FrameLayout.LayoutParams on the WebView.
    private fun addMarginForMeterStrip(webView: WebView) {
        val layoutParams = webView.layoutParams as FrameLayout.LayoutParams
        layoutParams.topMargin = context.resources.getDimensionPixelSize(R.dimen.m_paywall_meter_strip_height) +
                actionBarHeight(context)
        webView.layoutParams = layoutParams
    }

    // -1 is MATCH_PARENT, so the overlay fills the container, and the transparent background lets
    // the article show through. The tag is what existingOverlay uses to find the wrapper later.
    private fun addPaywallWebView(containerView: ViewGroup): MraidWebViewWrapper {
        val mraidWebViewWrapper = MraidWebViewWrapper(
                context, globalKeyValueStore, nativeRequestQueue)
        mraidWebViewWrapper.webView.layoutParams = FrameLayout.LayoutParams(-1, -1)
        mraidWebViewWrapper.webView.setBackgroundColor(Color.TRANSPARENT)
        mraidWebViewWrapper.webView.tag = mraidWebViewWrapper
        containerView.addView(mraidWebViewWrapper.webView)
        return mraidWebViewWrapper
    }

    // Called each time a new article or model is set on a wrapper. The listener captures that
    // viewModel, so page callbacks report the model from this configuration.
    @SuppressLint("AddJavascriptInterface")
    private fun configureWrapperForArticle(
            viewModel: ViewModel, mraidWebViewWrapper: MraidWebViewWrapper) {
        mraidWebViewWrapper.webView.addJavascriptInterface(
                PaywallJavascriptInterface(this), "RichieAndroidPaywallJSI")

        mraidWebViewWrapper.setListener(object : MraidWebViewWrapper.Listener {
            override fun skipOverrideUrlLoading(webView: View, url: String): Boolean {
                return false
            }

            override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? {
                return null
            }

            // Returns true for every intercepted URL, including ones that match no known callback;
            // only subscribe, ask-permission and sign-in trigger an action.
            override fun contentInterceptedByClient(url: String): Boolean {
                when (PurchaseFlowWebViewCallbacks.onCallback(url)) {
                    PurchaseFlowWebViewCallbacks.Callback.SUBSCRIBE -> {
                        listener.onPaywallMeterSubscribe()
                    }
                    PurchaseFlowWebViewCallbacks.Callback.ASK_PERMISSION -> {
                        handlePaywallPermissionClick(mraidWebViewWrapper)
                    }
                    PurchaseFlowWebViewCallbacks.Callback.SIGN_IN -> {
                        listener.onPaywallMeterSignIn()
                    }
                    else -> {}
                }
                return true
            }

            override fun onOpenSignIn() {
                listener.onPaywallMeterSignIn()
            }

            // Pushes the captured model's free-story count, the available IAP products and user
            // and access information into the loaded page.
            override fun onWebViewLoaded(firstLoad: Boolean) {
                val freeStoriesLeft = viewModel.freeStoriesLeft
                val iapProducts = iapVerifyEntitlementsProvider?.getAllProducts() ?: listOf()
                PaywallHtmlContext.updateContext(
                        mraidWebViewWrapper,
                        freeStoriesLeft,
                        iapProducts,
                        accessInformationProvider,
                        userProfile,
                        false,
                        iapContext)
            }

            override fun onShowCustomView(
                    view: View, callback: WebChromeClient.CustomViewCallback) {}

            override fun onSetConsent(consentJson: String) {}

            // Events that arrive after the overlay has been removed find no entry and are dropped.
            override fun onEventReceived(e: String?, payloadJSON: String?) {
                val viewModelTuple = viewModels[mraidWebViewWrapper] ?: return
                webViewHttpEventProcessor.processEvent(e, payloadJSON, viewModelTuple.second)
            }

            override fun onClose() {}

            override fun onConsoleMessage(message: String?) {}

            override fun onSetSwipingEnabled(setEnabled: Boolean) {}

            override fun onLinkClicked(url: String?) {}

            override fun onWebViewLoadFailed(
                    errorCode: Int, description: String?, failingUrl: String?) {}

            override fun onProgressChanged(view: WebView, progress: Int) {}

            override fun onHideCustomView() {}
        })
    }

    // Takes the first child tagged with a wrapper, so each container is treated as holding at most
    // one overlay.
    private fun existingOverlay(containerView: ViewGroup): MraidWebViewWrapper? {
        return (0 until containerView.childCount).map {
            containerView.getChildAt(it).tag
        }.filterIsInstance<MraidWebViewWrapper>().firstOrNull()
    }

    // Requests metered access for the article this wrapper currently shows, and does nothing if
    // the wrapper has no entry.
    private fun handlePaywallPermissionClick(mraidWebViewWrapper: MraidWebViewWrapper) {
        val viewModel = viewModels[mraidWebViewWrapper] ?: return
        paywallInfoProvider.requestMeteredAccessToArticle(viewModel.second)
    }

    // Detaches the view, drops its map entry, then disposes the wrapper; it is a no-op when no
    // overlay exists.
    private fun removeOverlay(containerView: ViewGroup) {
        val mraidWebViewWrapper = existingOverlay(containerView)
            ?: return

        containerView.removeView(mraidWebViewWrapper.webView)
        viewModels.remove(mraidWebViewWrapper)
        mraidWebViewWrapper.dispose()
    }

    // Without a strip, only the action bar height is reserved.
    private fun resetMarginForMeterStrip(webView: WebView) {
        val layoutParams = webView.layoutParams as FrameLayout.LayoutParams
        layoutParams.topMargin = actionBarHeight(context)
        webView.layoutParams = layoutParams
    }

    // A null file returns early and leaves any existing overlay untouched.
    private fun setOverlayWithFile(
            htmlFile: File?, article: NewsArticle, viewModel: ViewModel, containerView: ViewGroup) {
        htmlFile
                ?: return

        val mraidWebViewWrapper = run {
            existingOverlay(containerView) ?: addPaywallWebView(containerView)
        }

        // The same article uuid and an equal model mean the page is already loaded, so the method
        // returns without reloading or re-registering the bridge. A different article, or a model
        // that compares unequal, loads the page again.
        val viewModelTuple = viewModels[mraidWebViewWrapper]
        if (article.uuid() == viewModelTuple?.second?.uuid() &&
                viewModel == viewModelTuple?.first) {
            return
        }

        viewModels[mraidWebViewWrapper] = Pair(viewModel, article)

        configureWrapperForArticle(viewModel, mraidWebViewWrapper)

        httpServer?.let {
            val url = "http://localhost:${it.listeningPort}/" +
                    "${article.uuid()}/app-assets/"
            fsExecutor.execute {
                val htmlStr = Helpers.loadStringFromDisk(htmlFile) ?: ""
                uiExecutor.execute {
                    mraidWebViewWrapper.webView.loadDataWithBaseURL(url, htmlStr,
                            "text/html; charset=UTF-8",
                            "UTF-8",
                            "")
                }
            }
        } ?: run {
            mraidWebViewWrapper.webView.loadUrl(Uri.fromFile(htmlFile).toString())
        }
    }

    // Every state except NONE reserves room for the strip. Only the two overlay states load a
    // file; the other states remove any overlay.
    fun adjustViewsForPaywall(containerView: ViewGroup, webView: WebView, article: NewsArticle) {
        val viewModel = paywallInfoProvider.paywallViewModel(article)
        when (viewModel.state) {
            ViewModel.State.PAYWALL -> {
                addMarginForMeterStrip(webView)
                removeOverlay(containerView)
            }
            ViewModel.State.PAYWALL_OVERLAY -> {
                addMarginForMeterStrip(webView)
                setOverlayWithFile(viewModel.paywallOverlayFile, article, viewModel, containerView)
            }
            ViewModel.State.METER_OVERLAY -> {
                addMarginForMeterStrip(webView)
                setOverlayWithFile(viewModel.meterOverlayFile, article, viewModel, containerView)
            }
            ViewModel.State.METER_STRIP -> {
                addMarginForMeterStrip(webView)
                removeOverlay(containerView)
            }
            ViewModel.State.NONE -> {
                resetMarginForMeterStrip(webView)
                removeOverlay(containerView)
            }
        }
    }

    // Purchase, restore and sign-in calls from the JavaScript bridge have no effect in this class.
    override fun onStartPurchase(productIdentifier: String) {}
    override fun onRestorePurchases() {}
    override fun onSignIn(email: String, userId: String, userToken: String) {}
}
