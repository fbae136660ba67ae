/*
 * Shows a privacy-policy HTML page from the asset pack in an MRAID web view, served through a
 * local HTTP server on localhost. newInstance packs the file name and a closeable flag into the
 * arguments, and onCreate reads them back. onCreateView then starts the server, builds the web
 * view wrapper, adds the current consent state to the page URL and wires the consent listener and
 * link handling before loading the page. The server must be started before the URL is built,
 * because the URL embeds its listening port. onDestroy stops the server.
 */
package fi.selbenix.maggio.library.ui

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.ctinsider.newsapp.R
import fi.selbenix.ads.MraidWebViewWrapper
import fi.selbenix.common.CommonIntentLauncher
import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.editions.internal.util.LocaleContext
import fi.selbenix.editions.internal.util.LocaleContextHolder
import fi.selbenix.maggio.library.NativeRequestQueueProvider
import fi.selbenix.maggio.library.model.PrivacyPolicyConsent
import fi.selbenix.maggio.library.model.PrivacyPolicyConsentHolder
import fi.selbenix.maggio.library.news.NewsArticleHttpServer
import fi.selbenix.maggio.library.news.NewsFeedProviderFactoryHolder
import fi.selbenix.maggio.library.paywall.AssetPackHtmlProvider
import fi.selbenix.maggio.reader.Maggio
import java.util.concurrent.Executors

class PrivacyPolicyFragment : Fragment() {

  private val privacyPolicyConsentHolder: PrivacyPolicyConsentHolder = PrivacyPolicyConsentHolder
  private val localeContext: LocaleContext = LocaleContextHolder.INSTANCE.localeContext
  private val navigationCoordinator = NavigationCoordinatorHolder.navigationCoordinator
  private val nativeRequestQueue: IUrlDownloadQueue = NativeRequestQueueProvider.nativeRequestQueue

  private lateinit var fileName: String
  private var closeable = false

  private var mraidWebViewWrapper: MraidWebViewWrapper? = null
  private var mraidConsentListener: MraidConsentListener? = null

  private var httpServer: NewsArticleHttpServer? = null

  /**
   * Every exit path uses this: missing arguments, an unexpected layout, a missing HTML asset, the
   * consent listener callback and the close button; when there is no navigation coordinator
   * nothing happens.
   */
  private fun close() {
    navigationCoordinator?.closeFragment(this)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val policyFileName = arguments?.getString(POLICY_FILE_NAME_KEY)
    // Without a file name the fragment asks to close and returns before the closeable flag is
    // read.
    if (policyFileName == null) return close()
    fileName = policyFileName
    // getBoolean already returns false for a missing key, and the elvis also covers absent
    // arguments, so closeable defaults to false.
    closeable = arguments?.getBoolean(CLOSEABLE_KEY) ?: false
  }

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
  ): View? {
    // If the layout root is not a LinearLayout, the fragment closes and returns no view.
    val view = inflater
      .inflate(R.layout.m_closeable_webview_with_toolbar, container, false) as? LinearLayout
      ?: return close().let { null }

    // When the asset pack has no HTML for this name, the fragment closes but still returns the
    // inflated layout without a web view.
    if (AssetPackHtmlProvider.htmlFile(fileName) == null) return close().let { view }

    // Prefers the factory's MRAID file provider and falls back to the getSubscriberFeedFile
    // function reference.
    val fileNameProviderFactory = NewsFeedProviderFactoryHolder.factory?.mraidFileProvider
      ?: ::getSubscriberFeedFile
    // Each view creation starts a server with its own single-thread scheduled executor.
    httpServer = NewsArticleHttpServer(
      null,
      mraidFileProvider = fileNameProviderFactory,
      executor = Executors.newSingleThreadScheduledExecutor(),
      callbackExecutor = ExecutorPool.cpuExecutor
    ).also {
      it.start()
    }

    val globalKeyValueStore = context?.let { Maggio.getGlobalKeyValueStore(it) }
    mraidWebViewWrapper = MraidWebViewWrapper(requireContext(), globalKeyValueStore!!, nativeRequestQueue)
    val webView = mraidWebViewWrapper!!.webView
    webView.layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    view.addView(webView)

    val consent = privacyPolicyConsentHolder.privacyPolicyConsent as? PrivacyPolicyConsent
    var consentUrl = "http://localhost:${httpServer?.listeningPort}/global/app-assets/$fileName"
    // Pass the current consent state to the page in the URL fragment
    if (consent == null || consent.getUserMadeAChoice()) {
      // A null consent gives #no-consent, and a recorded choice gives #has-consent or #no-consent;
      // a consent where no choice was made leaves the URL without a fragment.
      val consentChoice = if (consent?.getHasConsent() == true) "has-consent" else "no-consent"
      consentUrl += "#$consentChoice"
    }

    // Lets the page use Web Storage such as localStorage.
    webView.settings.domStorageEnabled = true

    // The listener gets the consent object and a callback that closes the fragment, and is kept in
    // a field next to the wrapper.
    mraidConsentListener = MraidConsentListener(consent) {
      close()
    }
    mraidWebViewWrapper!!.setListener(mraidConsentListener!!)

    webView.webViewClient = object : WebViewClient() {
      // Link navigations from the page go to CommonIntentLauncher and the WebView never loads them
      // itself; true is returned whether or not a context is available.
      override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        context?.let {
          CommonIntentLauncher.openUrl(url, it)
        } ?: return true

        return true
      }
    }

    val closeButton = view.findViewById<Button>(R.id.m_closeable_webview_close_button)
    val toolbar: Toolbar = view.findViewById(R.id.m_closeable_webview_toolbar)
    // A closeable instance shows a localized close button. Otherwise the toolbar is hidden and
    // both backgrounds are made transparent.
    if (closeable) {
      closeButton.visibility = View.VISIBLE
      closeButton.text = localeContext.getString(R.string.ui_close_button)
      closeButton.setOnClickListener { close() }
    } else {
      toolbar.visibility = View.GONE
      view.setBackgroundColor(Color.TRANSPARENT)
      webView.setBackgroundColor(Color.TRANSPARENT)
    }

    // Loading comes last, so the client, the listener and the layout are in place before the page
    // starts.
    webView.loadUrl(consentUrl)
    return view
  }

  override fun onDestroy() {
    super.onDestroy()
    // The safe call skips this when onCreateView returned before a server was created.
    httpServer?.stop()
  }

  companion object {
    private const val POLICY_FILE_NAME_KEY = "POLICY_FILE_NAME_KEY"
    private const val CLOSEABLE_KEY = "CLOSEABLE_KEY"

    /**
     * The argument keys are private constants, so instances should be built here for onCreate to
     * find them.
     */
    fun newInstance(fileName: String, closeable: Boolean): PrivacyPolicyFragment {
      val fragment = PrivacyPolicyFragment()
      val args = Bundle()
      args.putString(POLICY_FILE_NAME_KEY, fileName)
      args.putBoolean(CLOSEABLE_KEY, closeable)
      fragment.arguments = args
      return fragment
    }
  }
}
