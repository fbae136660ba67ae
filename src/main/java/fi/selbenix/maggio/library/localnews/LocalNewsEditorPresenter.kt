/*
 * Shows a local feed selection page from the asset pack in a WebView added to containerView, and
 * reacts to what the page sends back. openEditorAt picks the editor or empty-list page, takes a
 * snapshot of the stored ids, builds the wrapper and attaches it. Callback URLs either close the
 * view or swap in the editor page. Ids saved through the JavaScript bridge are stored, compared
 * with the snapshot to set selectionDidChange, and used to enable related push topics. The flag is
 * reported and reset on close, and dispose detaches and releases the web view.
 */
package fi.selbenix.maggio.library.localnews

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.widget.FrameLayout

import fi.selbenix.ads.KeyValueStore
import fi.selbenix.ads.MraidWebViewWrapper
import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.Helpers
import fi.selbenix.common.Log
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.maggio.library.NativeRequestQueueProvider
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.PushNotificationConfigProviderHolder
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.assetpacks.AssetPack
import fi.selbenix.maggio.library.assetpacks.AssetPackHolder
import fi.selbenix.maggio.library.event.WebViewHttpEventProcessor
import fi.selbenix.maggio.library.model.TabConfiguration
import fi.selbenix.maggio.library.model.TabGroupConfig
import fi.selbenix.maggio.library.news.NewsArticleHttpServer
import fi.selbenix.maggio.library.notifications.settingsui.PushNotificationSettings
import fi.selbenix.maggio.library.paywall.AssetPackHtmlProvider
import fi.selbenix.maggio.reader.Maggio

import java.io.File
import java.net.MalformedURLException
import java.net.URL
import java.util.Arrays
import java.util.concurrent.Executor

class LocalNewsEditorPresenter(
    private val tabGroup: TabGroupConfig,
    private val httpServer: NewsArticleHttpServer,
    private val containerView: ViewGroup,
    private val htmlProvider: AssetPackHtmlProvider,
) : LocalNewsEditorJavascriptInterface.Listener {

    /**
     * selectionDidChange tells whether the last saved id list differed from the ids stored when
     * the editor opened.
     */
    interface Listener {
        fun onCloseButtonClicked(selectionDidChange: Boolean)
    }

    var listener: Listener? = null

    /**
     * Set by onSaveIdList and reset both when the editor opens and after a close is reported.
     */
    private var selectionDidChange: Boolean = false
    private val context: Context = containerView.context
    private val globalKeyValueStore: KeyValueStore = Maggio.getGlobalKeyValueStore(context)
    private val nativeRequestQueue: IUrlDownloadQueue = NativeRequestQueueProvider.getNativeRequestQueue()
    private val localNewsFeedIdListManager: ProviderSingleWrapper<LocalNewsFeedIdListManager> = Provider.getLocalNewsFeedIdListManager()
    private var fsExecutor: Executor = ExecutorPool.fsExecutor
    private var uiExecutor: Executor = ExecutorPool.uiExecutor
    private var mraidWebViewWrapper: MraidWebViewWrapper? = null
    private val assetPack: AssetPack? = AssetPackHolder.getAssetPack()

    private val webViewHttpEventProcessor = WebViewHttpEventProcessor()
    /**
     * Filled asynchronously by openEditorAt. While it is still null, Arrays.equals(null, ids) is
     * false, so any save counts as a change.
     */
    private var initialIds: Array<String>? = null

    private val userProfile: UserProfile? = UserProfile.newInstance(context)
    /**
     * Null when there is no user profile or no push config, and then enablePushTopicFromTabId has
     * no effect.
     */
    private val pushNotificationSettings: PushNotificationSettings? = run {
        val pushNotificationsConfiguration = PushNotificationConfigProviderHolder.getPushNotificationConfigProvider().getPushNotificationConfig()
        if (userProfile != null && pushNotificationsConfiguration != null) {
            PushNotificationSettings(userProfile, pushNotificationsConfiguration)
        } else {
            null
        }
    }

    /**
     * Linear scan that returns the first tab whose identifier matches. It returns null when
     * tabConfigurations is null or nothing matches.
     */
    private fun UserProfile.getTabConfigFromIdentifier(identifier: String): TabConfiguration? {
        this.tabConfigurations?.let {
            for (tabConfig in it) {
                if (tabConfig.identifier == identifier) return tabConfig
            }
        }
        return null
    }

    private fun enablePushTopicFromTabId(tabId: String) {
        // A feed id is looked up as a tab identifier. Nothing is enabled when there is no profile,
        // no matching tab or no related topic.
        val relatedPushNotificationTopic = userProfile?.getTabConfigFromIdentifier(tabId)?.relatedPushTopicId ?: return
        pushNotificationSettings?.setTopicEnabled(relatedPushNotificationTopic, true)
    }

    @SuppressLint("AddJavascriptInterface")
    private fun loadHtmlFile(wrapper: MraidWebViewWrapper?, file: File?) {
        if (file == null) return

        // The bridge is added before the page load starts, because an interface added to a WebView
        // is only visible to pages loaded afterwards.
        wrapper?.webView?.addJavascriptInterface(LocalNewsEditorJavascriptInterface(this), LocalNewsEditorJavascriptInterface.NAME)
        // Without an asset pack or assets dir the method returns here, and the web view stays
        // empty.
        val appAssetsDir = assetPack?.assetsDir?.let { File(it) } ?: return
        val htmlDir = file.parent ?: return
        val relativePath = appAssetsDir.toURI().relativize(File(htmlDir).toURI())
        val webViewBaseUrl = "http://localhost:${httpServer.listeningPort}/global/app-assets/$relativePath"
        val encoding = "UTF-8"
        val mime = "text/html; charset=UTF-8"

        // The disk read runs on the fs executor and the WebView call runs back on the ui executor.
        // A file that cannot be read loads as an empty page.
        fsExecutor.execute {
            val html = Helpers.loadStringFromDisk(file) ?: ""
            uiExecutor.execute {
                wrapper?.webView?.loadDataWithBaseURL(webViewBaseUrl, html, mime, encoding, "")
            }
        }
    }

    private fun showEditor() {
        // Loads the editor page into the existing wrapper rather than creating a new web view.
        val fileName = tabGroup.feedSelectionEditorHTMLAsset ?: run {
            Log.error("Unable to find required html file name.")
            return
        }
        val file = htmlProvider.htmlFile(fileName)
        loadHtmlFile(mraidWebViewWrapper, file)
    }

    /**
     * Builds and configures a wrapper, wires its callbacks and starts loading the file. It returns
     * before the load finishes.
     */
    private fun webView(file: File?): MraidWebViewWrapper {
        val wrapper = MraidWebViewWrapper(context, globalKeyValueStore, nativeRequestQueue)
        val view = wrapper.webView
        view.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        view.background = ColorDrawable(Color.WHITE)
        view.settings.domStorageEnabled = true

        wrapper.setListener(object : MraidWebViewWrapper.Listener {
            override fun onWebViewLoaded(containsRichContent: Boolean) {
            }

            override fun onWebViewLoadFailed(errorCode: Int, description: String?, failingUrl: String?) {
            }

            override fun onProgressChanged(webView: WebView, progress: Int) {
            }

            override fun onShowCustomView(view: View, callback: WebChromeClient.CustomViewCallback) {
            }

            override fun onHideCustomView() {
            }

            override fun onConsoleMessage(json: String?) {
            }

            // Of the wrapper callbacks, only events and intercepted content are acted on; the rest
            // are ignored.
            override fun onEventReceived(url: String?, dataJSON: String?) {
                webViewHttpEventProcessor.processEvent(url, dataJSON, null)
            }

            override fun skipOverrideUrlLoading(webView: View, url: String): Boolean = false

            override fun shouldInterceptRequest(webView: WebView, url: String): WebResourceResponse? = null
            override fun onOpenSignIn() {}
            override fun onClose() {}

            override fun onLinkClicked(href: String?) {}

            override fun onSetConsent(consentJson: String) {}
            override fun onSetSwipingEnabled(enabled: Boolean) {}

            // Returning true marks the URL as handled by this code. Close reports the flag and
            // then resets it, so a later close with no new save reports false.
            override fun contentInterceptedByClient(url: String): Boolean {
                when (LocalNewsEditorWebViewCallbacks.onCallback(url)) {
                    LocalNewsEditorWebViewCallbacks.Callback.CLOSE_VIEW -> {
                        listener?.onCloseButtonClicked(selectionDidChange)
                        selectionDidChange = false
                    }
                    LocalNewsEditorWebViewCallbacks.Callback.OPEN_EDITOR -> showEditor()
                    // Any URL that is not a known callback is treated as navigation. Unparsable
                    // URLs and non-localhost hosts return false and are left to the wrapper, while
                    // localhost pages load in this same web view.
                    LocalNewsEditorWebViewCallbacks.Callback.UNKNOWN -> {
                        val parsedUrl = try {
                            URL(url)
                        } catch (e: MalformedURLException) {
                            return false
                        }
                        return when (parsedUrl.host) {
                            "localhost" -> {
                                wrapper.webView.loadUrl(url)
                                true
                            }
                            else -> {
                                false
                            }
                        }
                    }
                }
                return true
            }
        })

        loadHtmlFile(wrapper, file)
        return wrapper
    }

    /**
     * The view is removed before the wrapper is disposed. After the field is cleared, showEditor
     * and repeat dispose calls no longer touch any web view.
     */
    fun dispose() {
        containerView.removeView(mraidWebViewWrapper?.webView)
        mraidWebViewWrapper?.dispose()
        mraidWebViewWrapper = null
    }

    /**
     * Runs on the main thread, posted by the bridge. Arrays.equals is order-sensitive, so going
     * from [a, b] to [b, a] counts as a change. Topics for ids removed from the list are left as
     * they were.
     */
    override fun onSaveIdList(ids: Array<String>) {
        localNewsFeedIdListManager.get { manager ->
            selectionDidChange = !Arrays.equals(initialIds, ids)
            manager.save(ids)
            ids.forEach { enablePushTopicFromTabId(it) }
        }
    }

    /**
     * Both asset names are required even though each screen uses only one. If either is missing,
     * or the chosen file is null, the method logs and adds nothing.
     */
    fun openEditorAt(screen: Screen) {
        val selectionNoFeedsFileName = tabGroup.feedSelectionNoFeedsHTMLAsset ?: run {
            Log.error("Unable to find required html file name.")
            return
        }
        val selectionEditorFileName = tabGroup.feedSelectionEditorHTMLAsset ?: run {
            Log.error("Unable to find required html file name.")
            return
        }

        val file = when (screen) {
            Screen.EDITOR -> htmlProvider.htmlFile(selectionEditorFileName)
            Screen.EMPTY_IDS_LIST -> htmlProvider.htmlFile(selectionNoFeedsFileName)
        } ?: run {
            Log.error("Unable to find required html files.")
            return
        }
        selectionDidChange = false
        // The snapshot is asynchronous, so a save that arrives before it completes is compared
        // against null.
        localNewsFeedIdListManager.get { manager -> initialIds = manager.getIds() }
        mraidWebViewWrapper = webView(file).also {
            // Replaces the layout and the white background set in webView() with full size and
            // transparency.
            it.webView?.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            it.webView?.setBackgroundColor(Color.TRANSPARENT)
        }
        containerView.addView(mraidWebViewWrapper?.webView)
    }
}
