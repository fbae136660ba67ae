/*
 * Creates its WebView in onCreateView from the URL in its arguments and intercepts every
 * navigation in it. Each tapped URL is first offered to the app's link tap handler together with
 * the navigation source and the front tab flag from the arguments. If no handler takes the URL, it
 * goes to CommonIntentLauncher. The view is kept only until onDestroyView, so a scroll reset after
 * that does nothing.
 */
package fi.selbenix.maggio.library.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import fi.selbenix.common.CommonIntentLauncher
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.model.TabConfiguration
import fi.selbenix.maggio.library.news.analytics.PageViewEventListener

/**
 * A library page showing a web page. A tapped link opens as an article when the link tap handler
 * takes it, and in the browser otherwise.
 */
class WebFragment : Fragment(), TabConfigEquality, ScrollableFragment {
    private var webView: WebView? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val arguments = requireArguments()
        // Read once per view and captured by the client below.
        val navigationSource = arguments.getSerializable(KEY_NAVIGATION_SOURCE)
        val updateFrontTab = arguments.getBoolean(KEY_UPDATE_FRONT_TAB)
        return WebView(requireContext()).apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            webViewClient = object : WebViewClient() {
                // Returns true for every URL, so tapped links never navigate this WebView.
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    // Uses the same keys as the arguments and is passed to the handler with the
                    // link.
                    val data = Bundle().apply {
                        putSerializable("navigation_source", navigationSource)
                        putBoolean("update_front_tab", updateFrontTab)
                    }
                    // A missing provider value or handler counts as not handled.
                    val linkTapHandler = Provider.linkTapHandler.get()?.value
                    // Comparing with true treats both false and null as not handled.
                    if (linkTapHandler?.conditionallyOpenArticleForURL(url, data) != true) {
                        CommonIntentLauncher.openUrl(url, view.context)
                    }
                    return true
                }
            }
            // The URL argument is required; a missing one throws here.
            loadUrl(arguments.getString(KEY_URL)!!)
            webView = this
        }
    }

    override fun onDestroyView() {
        // Dropping the reference lets the WebView go with the fragment's view while the fragment
        // itself may stay.
        webView = null
        super.onDestroyView()
    }

    /**
     * Reads the argument on every call and returns -1 when it is absent.
     */
    override fun getPosition(): Int = requireArguments().getInt(KEY_POSITION, -1)

    /** The page's URL carries analytics parameters, so any web tab matches. */
    override fun matches(tabConfiguration: TabConfiguration): Boolean = tabConfiguration.contentUrl != null

    override fun resetScroll() {
        // Jumps to the top without animation.
        webView?.scrollTo(0, 0)
    }

    companion object {
        private const val KEY_URL = "url"
        private const val KEY_POSITION = "position"
        private const val KEY_NAVIGATION_SOURCE = "navigation_source"
        private const val KEY_UPDATE_FRONT_TAB = "update_front_tab"

        /** updateFrontTab is passed with tapped links, to move the front tab to an opened article's tab. */
        @JvmStatic
        fun createWebFragment(
            url: String,
            position: Int,
            navigationSource: PageViewEventListener.PageViewEventNavigationSource,
            updateFrontTab: Boolean,
        ): WebFragment = WebFragment().apply {
            // Arguments survive recreation of the fragment, which is why onCreateView and
            // getPosition read them instead of fields.
            arguments = Bundle().apply {
                putString(KEY_URL, url)
                putInt(KEY_POSITION, position)
                putSerializable(KEY_NAVIGATION_SOURCE, navigationSource)
                putBoolean(KEY_UPDATE_FRONT_TAB, updateFrontTab)
            }
        }
    }
}
