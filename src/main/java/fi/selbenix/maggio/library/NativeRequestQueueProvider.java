/*
 * Keeps one process-wide queue. The first configure call builds it, later calls leave it
 * untouched, and the getter returns null until then.
 */
package fi.selbenix.maggio.library;

import android.content.Context;

import fi.selbenix.common.interfaces.IUrlDownloadQueue;
import fi.selbenix.common.urldownload.URLDownloadQueue;

/**
 * The download queue for the app's own small requests (paywall, privacy policy, local news
 * editor); set up once at start.
 */
public final class NativeRequestQueueProvider {
    public static IUrlDownloadQueue nativeRequestQueue;

    private NativeRequestQueueProvider() {
    }

    public static synchronized void configure(Context context) {
        if (nativeRequestQueue == null) {
            // The application context keeps this long-lived queue from holding on to an Activity.
            nativeRequestQueue = new URLDownloadQueue("NativeRequests", context.getApplicationContext());
        }
    }

    public static IUrlDownloadQueue getNativeRequestQueue() {
        return nativeRequestQueue;
    }
}
