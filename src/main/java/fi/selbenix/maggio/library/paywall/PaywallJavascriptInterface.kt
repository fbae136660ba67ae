/*
 * Bridges paywall page JavaScript to native code: each annotated method only posts its arguments
 * to the listener on the main looper and returns at once, so calls are handled in the order the
 * page made them.
 */
package fi.selbenix.maggio.library.paywall

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface

/**
 * What paywall pages call as RichieAndroidPaywallJSI. Calls arrive on the WebView's bridge thread
 * and are passed to the listener on the main thread.
 */
class PaywallJavascriptInterface(private val listener: Listener) {
    interface Listener {
        fun onStartPurchase(productIdentifier: String)

        fun onRestorePurchases()

        fun onSignIn(email: String, userId: String, userToken: String)
    }

    /**
     * Bound to the main looper whichever thread builds this object.
     */
    private val mainThreadHandler = Handler(Looper.getMainLooper())

    @JavascriptInterface
    fun startPurchase(productIdentifier: String) {
        mainThreadHandler.post { listener.onStartPurchase(productIdentifier) }
    }

    @JavascriptInterface
    fun restorePurchases() {
        mainThreadHandler.post { listener.onRestorePurchases() }
    }

    @JavascriptInterface
    fun signIn(email: String, userId: String, userToken: String) {
        mainThreadHandler.post { listener.onSignIn(email, userId, userToken) }
    }
}
