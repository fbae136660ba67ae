/*
 * Feeds the swiper one web view page per article. Live pages are kept by index in a map that the
 * swiper fills through viewAtIndex and empties through releaseViewAtIndex. setArticlesProvider
 * must be called first: it drops all pages, swaps in the articles and the local server, and tells
 * the data set listener to reload. Each page gets a PageListener, which pushes paywall context
 * into the page once it loads, forwards media, sign-in and link events to the WebViewListener, and
 * routes purchase flow callback urls to the proxies. The paywall overlay exists only when
 * openUrlProxy is given.
 */
package fi.selbenix.maggio.library.news

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.widget.FrameLayout
import fi.selbenix.ads.MraidWebViewWrapper
import fi.selbenix.common.Log
import fi.selbenix.maggio.library.NativeRequestQueueProvider
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.entitlements.IapVerifyEntitlementsProviderHolder
import fi.selbenix.maggio.library.event.WebViewHttpEventProcessor
import fi.selbenix.maggio.library.news.paywall.PaywallMeterOverlay
import fi.selbenix.maggio.library.news.paywall.PurchaseFlowWebViewCallbacks
import fi.selbenix.maggio.library.paywall.PaywallHtmlContext
import fi.selbenix.maggio.library.paywall.PaywallIapContext
import fi.selbenix.maggio.library.paywall.PurchaseFlowViewPresenter
import fi.selbenix.maggio.reader.Maggio
import fi.selbenix.swiper.Swiper

/**
 * The pages of the article swiper: one web view a page, showing the article's HTML through the
 * local article HTTP server, with the paywall overlay over it where the paywall asks for one.
 * Paywall callback links in the pages go to the two proxies; without them they are ignored.
 */
class NewsPagerAdapter(
    private val context: Context,
    private val webViewListener: WebViewListener,
    private val dataSetListener: DataSetListener,
    private val paywallIapContext: PaywallIapContext,
    private val allowUserZoom: Boolean,
    private val currentAccessInformation: () -> String,
    private val articleAccessInformation: (NewsArticle) -> String,
    private val openUrlProxy: PaywallMeterOverlay.Listener?,
    private val openDeeplinkUrlProxy: PurchaseFlowViewPresenter.Listener?,
) : Swiper.DataSource {
    interface DataSetListener {
        fun dataSetUpdated()
    }

    /** What the article pages ask of the activity showing them. */
    interface WebViewListener : PaywallInfoProvider {
        fun onLinkClicked(url: String, article: NewsArticle)
        fun photoGalleryUrlIntercepted(url: String, article: NewsArticle): Boolean
        fun onOpenSignIn()
        fun onSetSwipingEnabled(enabled: Boolean)
        fun onShowCustomView(view: View, callback: WebChromeClient.CustomViewCallback)
        fun onHideCustomView()
    }

    private class Page(val article: NewsArticle, val container: FrameLayout, val wrapper: MraidWebViewWrapper)

    private var articlesProvider: NewsFullArticlesProvider? = null
    private var httpServer: NewsArticleHttpServer? = null
    /**
     * Live pages by swiper index; a page's wrapper is disposed whenever its entry is removed or
     * replaced.
     */
    private val pages = HashMap<Int, Page>()
    private val eventProcessor = WebViewHttpEventProcessor()
    /**
     * Null without openUrlProxy, and every paywall adjustment below then does nothing.
     */
    private val paywallOverlay = openUrlProxy?.let {
        PaywallMeterOverlay(context, Maggio.getGlobalKeyValueStore(context), webViewListener, it, paywallIapContext, currentAccessInformation)
    }

    /**
     * Zero until an articles provider is set.
     */
    override val pageCount: Int
        get() = articlesProvider?.articles?.size ?: 0

    fun setArticlesProvider(provider: NewsFullArticlesProvider, httpServer: NewsArticleHttpServer) {
        // The old pages belong to the previous provider and server, so they are disposed before
        // the swap.
        invalidate()
        this.articlesProvider = provider
        this.httpServer = httpServer
        paywallOverlay?.httpServer = httpServer
        // The listener is notified last, after the provider and server are in place, so the swiper
        // reads the new page count.
        dataSetListener.dataSetUpdated()
    }

    /** A new page view for the article at index; release it with releaseViewAtIndex. */
    override fun viewAtIndex(index: Int): View {
        // Precondition: setArticlesProvider has been called; otherwise the !! throws.
        val article = articlesProvider!!.articles[index]
        val wrapper = MraidWebViewWrapper(context, Maggio.getGlobalKeyValueStore(context), NativeRequestQueueProvider.nativeRequestQueue)
        val webView = wrapper.webView
        webView.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        webView.settings.setSupportZoom(allowUserZoom)
        webView.settings.builtInZoomControls = allowUserZoom
        // Pinch zoom follows allowUserZoom, and the on-screen zoom buttons are always hidden.
        webView.settings.displayZoomControls = false
        // The listener is set before loading, so this page's load events reach it.
        wrapper.setListener(PageListener(article))
        val container = FrameLayout(context)
        container.addView(webView)
        // A page already held for this index is replaced and its wrapper disposed, so no replaced
        // web view is left undisposed.
        pages.put(index, Page(article, container, wrapper))?.wrapper?.dispose()
        load(article, wrapper)
        // The overlay is applied to the container that holds the web view, after loading has
        // started.
        paywallOverlay?.adjustViewsForPaywall(container, webView, article)
        return container
    }

    override fun releaseViewAtIndex(index: Int) {
        // Does nothing for an index with no live page.
        pages.remove(index)?.wrapper?.dispose()
    }

    fun mraidWebViewWrapperAtIndex(index: Int): MraidWebViewWrapper? = pages[index]?.wrapper

    fun modifyViewsIfNeededByPaywall() {
        // Applies the overlay again to every live page; without an overlay this does nothing.
        pages.values.forEach { paywallOverlay?.adjustViewsForPaywall(it.container, it.wrapper.webView, it.article) }
    }

    fun invalidate() {
        // Disposes and forgets every live page; pageCount stays the same because the provider is
        // kept.
        pages.values.forEach { it.wrapper.dispose() }
        pages.clear()
    }

    /**
     * Inline HTML is served under the article's folder on the local server, so its relative asset
     * names resolve there; the server waits for files still downloading.
     */
    private fun load(article: NewsArticle, wrapper: MraidWebViewWrapper) {
        val contentProvider = articlesProvider?.articleContentProviderForArticle(article.uuid())
        val html = article.contentHTMLDocument?.toString(Charsets.UTF_8)
        val server = httpServer
        // Without inline HTML or a running server, the article's external url is loaded instead;
        // with neither, the page stays empty.
        if (html == null || server == null) {
            article.contentExternalUrl?.let { wrapper.webView.loadUrl(it.toString()) }
            return
        }
        // Both downloads are started without waiting for them, and their empty callbacks ignore
        // the results.
        contentProvider?.downloadAssetsForArticle(article, NewsArticleAssetType.ASSETS) { }
        contentProvider?.downloadAssetsForArticle(article, NewsArticleAssetType.PHOTOS_REQUIRED_BY_HTML) { }
        val css = contentProvider?.cssForFullHtmlContent
        // The feed's CSS goes into a style element placed ahead of the article HTML.
        val styledHtml = if (css == null) html else "<style>$css</style>\n$html"
        wrapper.webView.loadDataWithBaseURL(
            "http://localhost:${server.listeningPort}/${article.uuid()}/",
            styledHtml, "text/html; charset=UTF-8", "UTF-8", null,
        )
    }

    private inner class PageListener(private val article: NewsArticle) : MraidWebViewWrapper.Listener {
        // Gives the page the reader's access to this article, the meter count and the products.
        override fun onWebViewLoaded(firstLoad: Boolean) {
            // Returns early when the page was released before its load finished.
            val wrapper = mraidWebViewWrapperFor(article) ?: return
            val userProfile = UserProfile.newInstance(context) ?: return
            // No products are offered unless the IAP verify entitlements provider is configured.
            val products = if (IapVerifyEntitlementsProviderHolder.isConfigured()) IapVerifyEntitlementsProviderHolder.iapVerifyEntitlementsProvider.getAllProducts() else listOf()
            // The access information goes in as a lambda over this page's article rather than as
            // an already computed string.
            PaywallHtmlContext.updateContext(
                wrapper,
                webViewListener.paywallViewModel(article).freeStoriesLeft,
                products,
                { articleAccessInformation(article) },
                userProfile,
                false,
                paywallIapContext,
            )
        }

        override fun onWebViewLoadFailed(errorCode: Int, description: String?, failingUrl: String?) {
            Log.warn("Article page failed to load: $errorCode $description $failingUrl")
        }

        override fun onProgressChanged(webView: WebView, progress: Int) {}

        override fun onShowCustomView(view: View, callback: WebChromeClient.CustomViewCallback) = webViewListener.onShowCustomView(view, callback)

        override fun onHideCustomView() = webViewListener.onHideCustomView()

        override fun onConsoleMessage(message: String?) {
            Log.debug("Article page console: $message")
        }

        override fun onEventReceived(event: String?, parametersJson: String?) = eventProcessor.processEvent(event, parametersJson, article)

        override fun skipOverrideUrlLoading(webView: View, url: String): Boolean = false

        override fun shouldInterceptRequest(webView: WebView, url: String): WebResourceResponse? = null

        override fun onOpenSignIn() = webViewListener.onOpenSignIn()

        override fun onClose() {}

        /**
         * A null url is dropped.
         */
        override fun onLinkClicked(url: String?) {
            url?.let { webViewListener.onLinkClicked(it, article) }
        }

        override fun onSetConsent(consentJson: String?) {}

        override fun onSetSwipingEnabled(enabled: Boolean) = webViewListener.onSetSwipingEnabled(enabled)

        override fun contentInterceptedByClient(url: String): Boolean {
            // Recognized callback urls are always consumed, even when the proxy that would handle
            // them is null.
            when (PurchaseFlowWebViewCallbacks.onCallback(url)) {
                PurchaseFlowWebViewCallbacks.Callback.SUBSCRIBE -> openUrlProxy?.onPaywallMeterSubscribe()
                PurchaseFlowWebViewCallbacks.Callback.SIGN_IN -> openUrlProxy?.onPaywallMeterSignIn()
                // Metered access requests go to the WebViewListener, so they work even without
                // either proxy.
                PurchaseFlowWebViewCallbacks.Callback.ASK_PERMISSION -> webViewListener.requestMeteredAccessToArticle(article)
                PurchaseFlowWebViewCallbacks.Callback.RESET_METER -> openDeeplinkUrlProxy?.onResetMeterClicked()
                PurchaseFlowWebViewCallbacks.Callback.CLOSE_VIEW -> openDeeplinkUrlProxy?.onCloseViewRequest()
                PurchaseFlowWebViewCallbacks.Callback.RETURN_TO_FRONT_PAGE -> openDeeplinkUrlProxy?.onCloseButtonClicked()
                // Any other url is consumed only if the listener takes it as a photo gallery url;
                // otherwise false is returned.
                PurchaseFlowWebViewCallbacks.Callback.UNKNOWN -> return webViewListener.photoGalleryUrlIntercepted(url, article)
            }
            return true
        }
    }

    /**
     * Matches by identity, so only the exact article instance a page was made for finds its
     * wrapper; the result is null once that page is gone.
     */
    private fun mraidWebViewWrapperFor(article: NewsArticle) = pages.values.firstOrNull { it.article === article }?.wrapper
}
