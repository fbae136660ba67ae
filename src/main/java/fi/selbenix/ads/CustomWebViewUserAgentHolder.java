/*
 * A process-wide singleton that holds a WebView user agent: the system default string plus an
 * appended SDK version and platform/version token. customWebViewUserAgent returns null until
 * configureCustomWebViewUserAgent has been called, and each later call replaces the value.
 */
package fi.selbenix.ads;

import android.content.Context;
import android.webkit.WebSettings;

public enum CustomWebViewUserAgentHolder {
    INSTANCE;

    private String customWebViewUserAgent;

    public void configureCustomWebViewUserAgent(
            Context context,
            String sdkVersion,
            String sdkPlatform,
            String sdkPlatformVersion
    ) {
        String defaultUserAgentString = WebSettings.getDefaultUserAgent(context);

        customWebViewUserAgent = defaultUserAgentString
                + " Richie/" + sdkVersion + " " + sdkPlatform + "/" + sdkPlatformVersion;
    }

    public String customWebViewUserAgent() {
        return customWebViewUserAgent;
    }
}
