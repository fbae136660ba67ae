/*
 * Builds URL downloads that carry user-agent and SDK identification headers, and wraps one named
 * download queue for queueing, prioritising and cancelling them. The download methods only create
 * and configure a download; they do not queue it, so callers pass the result to one of the queue
 * methods. The same context also creates a networking-analytics object, which this class exposes
 * as its event store plugin.
 */
package fi.selbenix.ads;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import fi.selbenix.ads.interfaces.EventStorePlugin;
import fi.selbenix.ads.interfaces.IAppdataNetworking;
import fi.selbenix.common.UserAgent;
import fi.selbenix.common.interfaces.IUrlDownloadQueue;
import fi.selbenix.common.interfaces.UrlDownloadFactory;
import fi.selbenix.common.urldownload.URLDownload;
import fi.selbenix.common.urldownload.URLDownloadQueue;

import java.io.File;
import java.net.URL;

class AppdataNetworking extends IAppdataNetworking {
    private static final String HEADER_SDK_PLATFORM = "Richie-SDK-Platform";
    private static final String HEADER_SDK_PLATFORM_VERSION = "Richie-SDK-Platform-Version";
    private static final String HEADER_SDK_VERSION = "Richie-SDK-Version";
    private static final String HEADER_SDK_DEBUG = "Richie-SDK-Debug";

    private static final String HEADER_USER_AGENT = "User-Agent";

    /**
     * Every queue operation of this class goes to this one queue, built in the constructor under a
     * fixed queue name.
     */
    private final IUrlDownloadQueue mDownloadQueue;
    private Application mApplication;
    private AppdataNetworkingAnalytics mNetworkingAnalytics;
    private Boolean mSendNetworkAnalytics = false;

    public AppdataNetworking(Context context) {
        mDownloadQueue = new URLDownloadQueue("fi.selbenix.appdata.queue", context);
        mNetworkingAnalytics = new AppdataNetworkingAnalytics(context);
        // The cast throws ClassCastException if the application context is not an Application; the
        // result is kept only to compute the user agent.
        mApplication = (Application)context.getApplicationContext();
    }

    /**
     * Both factory methods call this, so every download they return carries these four headers
     * before it is queued.
     */
    private void configureURLDownload(URLDownload download) {
        download.setRequestHeader(HEADER_USER_AGENT, getUserAgent());
        download.setRequestHeader(HEADER_SDK_VERSION, getSdkVersion());
        download.setRequestHeader(HEADER_SDK_PLATFORM, getSdkPlatform());
        download.setRequestHeader(HEADER_SDK_PLATFORM_VERSION, getSdkPlatformVersion());
    }

    private static String getSdkPlatformVersion() {
        // The device's Android release string, not the SDK's own version.
        return Build.VERSION.RELEASE;
    }

    private static String getSdkVersion() {
        // The fixed integer is sent as its plain decimal string, with no separators.
        return Integer.toString(202112004);
    }

    private static String getSdkPlatform() {
        return "android";
    }

    private String getUserAgent() {
        // Looked up again for each download instead of being cached in this class.
        return UserAgent.INSTANCE.getUserAgent(mApplication);
    }

    @Override
    public void cancelAllDownloads() {
        mDownloadQueue.cancelAllDownloads();
    }

    @Override
    public URLDownload downloadToFile(URL url, File destinationFile) {
        // Sets the destination file at construction; the headers are added afterwards by
        // configureURLDownload.
        URLDownload download = new URLDownload(url, destinationFile);
        configureURLDownload(download);
        return download;
    }

    @Override
    public URLDownload downloadToMemory(URL url) {
        // Same as downloadToFile except that it has no destination file.
        URLDownload download = new URLDownload(url);
        configureURLDownload(download);
        return download;
    }

    @Override
    public EventStorePlugin getEventStorePlugin() {
        return mNetworkingAnalytics;
    }

    @Override
    public void prioritizeDownloadWithCancellationOfPreviousInstances(URLDownload download) {
        // Passes the download straight to the queue, which decides what counts as a previous
        // instance.
        mDownloadQueue.prioritizeDownloadWithCancellationOfPreviousInstances(download);
    }

    @Override
    public void queueDownload(URLDownload download) {
        mDownloadQueue.queueDownload(download);
    }

    @Override
    public void setSendNetworkAnalytics(boolean enableAnalytics) {
        mSendNetworkAnalytics = enableAnalytics;
    }

    @Override
    public void queueDownload(URLDownload download, boolean loggable) {
        // The loggable flag is passed through unchanged to the queue.
        mDownloadQueue.queueDownload(download, loggable);
    }

    @Override
    public UrlDownloadFactory getUrlDownloadFactory() {
        // Returns itself as the factory, so downloads that callers create through it get the same
        // header setup.
        return this;
    }
}
