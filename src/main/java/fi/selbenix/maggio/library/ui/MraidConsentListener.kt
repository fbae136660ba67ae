/*
 * Handles the consent callbacks of an MRAID web view wrapper. onSetConsent parses the JSON the
 * page sends and writes it into PrivacyPolicyConsent, and both a successful save and a close end
 * in onDone. Every other wrapper callback does nothing or returns false or null.
 */
package fi.selbenix.maggio.library.ui

import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceResponse
import android.webkit.WebView
import fi.selbenix.ads.MraidWebViewWrapper
import fi.selbenix.common.Log
import fi.selbenix.maggio.library.model.PrivacyPolicyConsent
import org.json.JSONException
import org.json.JSONObject

/**
 * Stores the choice the privacy policy page reports, then calls onDone. The page sends
 * {"hasConsent": bool} and, when it has them, "iabString", "usString" and "acceptedKeys".
 */
class MraidConsentListener(
    private val consent: PrivacyPolicyConsent?,
    private val onDone: () -> Unit,
) : MraidWebViewWrapper.Listener {
    override fun onSetConsent(consentJson: String) {
        try {
            val json = JSONObject(consentJson)
            // A missing hasConsent counts as false; with a null consent nothing is stored, yet
            // onDone still runs.
            consent?.setHasConsent(json.optBoolean("hasConsent", false))
            val keys = json.optJSONArray("acceptedKeys")
            // Consent data is written only when all three fields are present; {"hasConsent": true}
            // alone stores only the flag.
            if (json.has("iabString") && json.has("usString") && keys != null) {
                consent?.setConsentData(
                    json.getString("iabString"),
                    json.getString("usString"),
                    (0 until keys.length()).map { keys.getString(it) },
                )
            }
        } catch (e: JSONException) {
            // A choice that can't be read is not stored, and the page stays open.
            Log.error(e)
            return
        }
        onDone()
    }

    /**
     * Closing ends the flow the same way as a stored choice, without storing anything.
     */
    override fun onClose() = onDone()

    /**
     * These callbacks do nothing; the two URL checks below return false and interception returns
     * null, so the web view handles loading itself.
     */
    override fun onWebViewLoaded(aggressiveScrollingNeeded: Boolean) {}
    override fun onWebViewLoadFailed(errorCode: Int, description: String?, failingUrl: String?) {}
    override fun onProgressChanged(view: WebView, newProgress: Int) {}
    override fun onShowCustomView(view: View, callback: WebChromeClient.CustomViewCallback) {}
    override fun onHideCustomView() {}
    override fun onConsoleMessage(message: String?) {}
    override fun onEventReceived(event: String?, jsObjectJson: String?) {}
    override fun skipOverrideUrlLoading(webView: View, url: String): Boolean = false
    override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? = null
    override fun onOpenSignIn() {}
    override fun onLinkClicked(url: String?) {}
    override fun onSetSwipingEnabled(swipeEnabled: Boolean) {}
    override fun contentInterceptedByClient(url: String): Boolean = false
}
