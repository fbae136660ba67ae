/*
 * Sets up the inherited WebView with file access, a JavaScript bridge that reports to
 * onRichieMessage, and clients that forward navigation, resource requests, load results, progress,
 * custom views and console output to the current Listener. Page messages go to the event processor
 * first, and only those it does not consume are dispatched to the listener by command name. Native
 * code answers the page through sendCallback and the richieviewablechange event. dispose drops the
 * listener before the base class tears down, so later WebView callbacks find no listener.
 */
package fi.selbenix.ads;

import android.content.Context;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fi.selbenix.ads.interfaces.ReadWriteKeyValueStore;
import fi.selbenix.common.Log;
import fi.selbenix.common.interfaces.IUrlDownloadQueue;

import org.json.JSONObject;

/**
 * A WebView for ads and the app's own HTML pages (paywall, consent, editors). Page messages are
 * answered by the event processor where it can, and otherwise passed to the listener on the main
 * thread.
 */
public class MraidWebViewWrapper extends WebViewWrapper {
    public interface Listener {
        /**
         * firstLoad is true only for the first page finished in this wrapper.
         */
        void onWebViewLoaded(boolean firstLoad);

        void onWebViewLoadFailed(int errorCode, String description, String failingUrl);

        void onProgressChanged(WebView webView, int progress);

        void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);

        void onHideCustomView();

        void onConsoleMessage(String message);

        void onEventReceived(String event, String parametersJson);

        /**
         * True lets the WebView load the URL itself.
         */
        boolean skipOverrideUrlLoading(View webView, String url);

        WebResourceResponse shouldInterceptRequest(WebView webView, String url);

        void onOpenSignIn();

        void onClose();

        void onLinkClicked(String url);

        void onSetConsent(String consentJson);

        void onSetSwipingEnabled(boolean enabled);

        /**
         * True when the client consumed the URL; otherwise it is reported as a clicked link.
         */
        boolean contentInterceptedByClient(String url);
    }

    /**
     * The public constructor builds one with a null first argument, the given global key-value
     * store and a native request helper over the given queue.
     */
    private final RichieMraidEventProcessor mEventProcessor;
    private Listener mListener;
    /**
     * Cleared by the first onPageFinished, so later reloads report firstLoad as false.
     */
    private boolean mFirstLoad = true;

    public MraidWebViewWrapper(Context context, ReadWriteKeyValueStore globalKeyValueStore, IUrlDownloadQueue nativeRequestQueue) {
        this(context, new RichieMraidEventProcessor(null, globalKeyValueStore, new MraidNativeRequest(nativeRequestQueue)));
    }

    MraidWebViewWrapper(Context context, RichieMraidEventProcessor eventProcessor) {
        super(context);
        mEventProcessor = eventProcessor;
        setJavascriptInterface(new AdManagerCallback(this));
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.setWebViewClient(new Client());
        mWebView.setWebChromeClient(new ChromeClient());
    }

    public Listener getListener() {
        return mListener;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Messages arrive on the JavaScript bridge thread and are handled on the main thread.
     */
    void onRichieMessage(String command, String arg1, String arg2) {
        mMainThreadHandler.post(() -> {
            // A null command is dropped. When the processor returns true it has handled the
            // message, and the listener is not told.
            if (command == null || mEventProcessor.process(this, command, arg1, arg2)) {
                return;
            }
            // Read once into a local, so the null check and the call use the same listener.
            Listener listener = mListener;
            if (listener == null) {
                return;
            }
            switch (command) {
                case "event":
                    listener.onEventReceived(arg1, arg2);
                    break;
                case "analytics":
                    // Analytics messages reuse onEventReceived, with "analytics" as the event and
                    // arg1 as its parameters.
                    listener.onEventReceived(command, arg1);
                    break;
                case "setConsent":
                    listener.onSetConsent(arg1);
                    break;
                case "setSwipingEnabled":
                    // parseBoolean gives true only for "true" in any letter case; null or any
                    // other text disables swiping.
                    listener.onSetSwipingEnabled(Boolean.parseBoolean(arg1));
                    break;
                case "openSignIn":
                    listener.onOpenSignIn();
                    break;
                case "close":
                    listener.onClose();
                    break;
                case "open":
                    listener.onLinkClicked(arg1);
                    break;
                default:
                    Log.warn("Unknown page message: " + command);
            }
        });
    }

    /**
     * Answers a page request: calls window.richieCallback(id, value) with value as JSON.
     */
    void sendCallback(String callbackId, String valueJson) {
        // The id is quoted as a JSON string, while valueJson is inserted as is and must already be
        // a valid JavaScript expression. The window.richieCallback check skips the call on pages
        // without the handler.
        evaluateJavascript("window.richieCallback && richieCallback(" + JSONObject.quote(callbackId) + ", " + valueJson + ")");
    }

    public void didAppear() {
        setViewable(true);
    }

    public void didDisappear() {
        setViewable(false);
    }

    private void setViewable(boolean viewable) {
        // The page receives an event whose detail is true or false.
        evaluateJavascript("window.dispatchEvent(new CustomEvent('richieviewablechange', {detail: " + viewable + "}))");
    }

    @Override
    public void dispose() {
        mListener = null;
        super.dispose();
    }

    private final class Client extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Listener listener = mListener;
            // Returning false lets the WebView navigate by itself, which happens with no listener
            // or when the listener asks to skip.
            if (listener == null || listener.skipOverrideUrlLoading(view, url)) {
                return false;
            }
            // Otherwise navigation is blocked, and the URL goes to onLinkClicked unless the client
            // consumed it.
            if (!listener.contentInterceptedByClient(url)) {
                listener.onLinkClicked(url);
            }
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The request overload delegates to the string overload, so both behave alike.
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            Listener listener = mListener;
            // A null response lets the WebView fetch the resource normally.
            return listener == null ? null : listener.shouldInterceptRequest(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return shouldInterceptRequest(view, request.getUrl().toString());
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The flag is read and cleared even without a listener, so a page finished before
            // setListener still uses up the first load.
            boolean firstLoad = mFirstLoad;
            mFirstLoad = false;
            if (mListener != null) {
                mListener.onWebViewLoaded(firstLoad);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (mListener != null) {
                mListener.onWebViewLoadFailed(errorCode, description, failingUrl);
            }
        }
    }

    private final class ChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (mListener != null) {
                mListener.onProgressChanged(view, newProgress);
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            if (mListener != null) {
                mListener.onShowCustomView(view, callback);
            }
        }

        @Override
        public void onHideCustomView() {
            if (mListener != null) {
                mListener.onHideCustomView();
            }
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            if (mListener != null) {
                mListener.onConsoleMessage(consoleMessage.message());
            }
            // Returning true marks console messages as handled, with or without a listener.
            return true;
        }
    }
}
