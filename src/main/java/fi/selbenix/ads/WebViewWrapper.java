/*
 * Owns one WebView with JavaScript on and an optional custom user agent. Page messages reach a
 * JavascriptInterface through a Bridge object registered under BRIDGE_NAME. Subclasses install the
 * interface with setJavascriptInterface and send script back with evaluateJavascript, which always
 * moves the call to the main thread. dispose destroys the WebView, so the wrapper cannot be used
 * after it.
 */
package fi.selbenix.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

/**
 * A JavaScript-enabled WebView whose pages send messages to the app with
 * RichieAndroid.postMessage(command, arg1, arg2).
 */
public class WebViewWrapper {
    public static final String BRIDGE_NAME = "RichieAndroid";

    public interface JavascriptInterface {
        /**
         * Called on the WebView's JavaScript bridge thread, not the main thread.
         */
        void messageReceived(String command, String arg1, String arg2);
    }

    protected final WebView mWebView;
    protected final Handler mMainThreadHandler = new Handler(Looper.getMainLooper());

    @SuppressLint("SetJavaScriptEnabled")
    public WebViewWrapper(Context context) {
        mWebView = new WebView(context);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Without a custom user agent the WebView keeps its default one.
        String userAgent = CustomWebViewUserAgentHolder.INSTANCE.customWebViewUserAgent();
        if (userAgent != null) {
            mWebView.getSettings().setUserAgentString(userAgent);
        }
    }

    @SuppressLint("AddJavascriptInterface")
    protected void setJavascriptInterface(JavascriptInterface javascriptInterface) {
        mWebView.addJavascriptInterface(new Bridge(javascriptInterface), BRIDGE_NAME);
    }

    public WebView getWebView() {
        return mWebView;
    }

    /**
     * May be called from any thread; the script runs on the main thread.
     */
    public void evaluateJavascript(String script) {
        mMainThreadHandler.post(() -> mWebView.evaluateJavascript(script, null));
    }

    public void dispose() {
        // Pending posted scripts are dropped first, so none runs against the destroyed WebView.
        mMainThreadHandler.removeCallbacksAndMessages(null);
        mWebView.removeJavascriptInterface(BRIDGE_NAME);
        mWebView.stopLoading();
        mWebView.destroy();
    }

    public static final class Bridge {
        private final JavascriptInterface mInterface;

        Bridge(JavascriptInterface javascriptInterface) {
            mInterface = javascriptInterface;
        }

        /**
         * Only methods with this annotation can be called from page scripts; postMessage passes
         * the three strings on unchanged.
         */
        @android.webkit.JavascriptInterface
        public void postMessage(String command, String arg1, String arg2) {
            mInterface.messageReceived(command, arg1, arg2);
        }
    }
}
