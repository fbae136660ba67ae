/*
 * Downloads an analytics user token without blocking; set the token listener before calling
 * fetchUserToken, because the result is reported only through it.
 */
package fi.selbenix.ads.interfaces;

public interface IAnalyticsUserTokenDownloader {
    void setTokenListener(TokenListener tokenListener);

    /**
     * Main thread only. The result goes to the token listener.
     */
    void fetchUserToken();

    interface TokenListener {
        void onReceivedToken(String token);

        void onFailedTokenDownload();
    }
}
