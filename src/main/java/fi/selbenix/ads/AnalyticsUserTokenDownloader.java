/*
 * Sends a POST with no body to the configured URL, reads the answer's token field and reports it,
 * or a failure, to the single listener set beforehand. mFetching, guarded by the instance lock,
 * allows only one request at a time. Calls made while a request runs are dropped.
 */
package fi.selbenix.ads;

import fi.selbenix.ads.interfaces.IAnalyticsUserTokenDownloader;
import fi.selbenix.ads.interfaces.IAppdataNetworking;
import fi.selbenix.common.Log;
import fi.selbenix.common.urldownload.URLDownload;

import java.net.URL;

import org.json.JSONObject;

/**
 * Asks the analytics server for a new user token: a POST answered with {"token": "..."}.
 */
class AnalyticsUserTokenDownloader implements IAnalyticsUserTokenDownloader {
    private final String mUrl;
    private final IAppdataNetworking mAppdataNetworking;
    /**
     * Must be set before fetchUserToken, because an unparsable URL reports failure to it at once.
     */
    private TokenListener mTokenListener;
    private boolean mFetching;

    AnalyticsUserTokenDownloader(String url, IAppdataNetworking appdataNetworking) {
        mUrl = url;
        mAppdataNetworking = appdataNetworking;
    }

    @Override
    public void setTokenListener(TokenListener tokenListener) {
        mTokenListener = tokenListener;
    }

    @Override
    public synchronized void fetchUserToken() {
        // One request at a time; its answer reaches every waiting listener through the store.
        if (mFetching) {
            return;
        }
        URL url = URLDownload.getUrlFromString(mUrl);
        if (url == null) {
            mTokenListener.onFailedTokenDownload();
            return;
        }
        mFetching = true;
        URLDownload download = mAppdataNetworking.downloadToMemory(url);
        download.setRequestMethod(URLDownload.RequestMethod.POST);
        download.setListener(new URLDownload.Listener() {
            @Override
            public void onCompletion(URLDownload download, boolean success, Exception error) {
                String token = null;
                try {
                    String body = download.getResponseAsUTF8String();
                    if (success && download.getHttpStatusCode() / 100 == 2 && body != null) {
                        // optString with a null fallback leaves token null when the field is
                        // missing. An empty token is also treated as a failure below.
                        token = new JSONObject(body).optString("token", null);
                    }
                } catch (Exception e) {
                    Log.error(e);
                }
                // The flag is cleared before the listener runs, so a listener that fetches again
                // is not ignored.
                synchronized (AnalyticsUserTokenDownloader.this) {
                    mFetching = false;
                }
                if (token != null && !token.isEmpty()) {
                    mTokenListener.onReceivedToken(token);
                } else {
                    Log.warn("Analytics token download failed: " + download.getHttpStatusCode());
                    mTokenListener.onFailedTokenDownload();
                }
            }
        });
        mAppdataNetworking.queueDownload(download);
    }
}
