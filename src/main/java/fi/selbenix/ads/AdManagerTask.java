/*
 * Runnable that runs one of five actions chosen by mClassType, which each constructor fixes
 * together with the single target object. run casts the stored target back to the type that
 * constructor received and calls one method on it, so AdManager, the analytics store and the slot
 * manager can post work without their own Runnable types.
 */
package fi.selbenix.ads;

import fi.selbenix.ads.interfaces.IAnalyticsUserTokenDownloader;

public final class AdManagerTask implements Runnable {

    private final Object mAdManager;
    /**
     * Codes 0 to 4 match the constructors in order; the cast in run relies on this pairing.
     */
    private final int mClassType;

    public AdManagerTask(AdManager adManager) {
        mClassType = 0;
        mAdManager = adManager;
    }

    public AdManagerTask(AnalyticsEventStore analyticsEventStore) {
        mClassType = 1;
        mAdManager = analyticsEventStore;
    }

    public AdManagerTask(AnalyticsEventStore.CompletionListener completionListener) {
        mClassType = 2;
        mAdManager = completionListener;
    }

    public AdManagerTask(SlotAdManager slotAdManager) {
        mClassType = 3;
        mAdManager = slotAdManager;
    }

    public AdManagerTask(IAnalyticsUserTokenDownloader iAnalyticsUserTokenDownloader) {
        mClassType = 4;
        mAdManager = iAnalyticsUserTokenDownloader;
    }

    public final void run() {
        switch (mClassType) {
            case 0:
                AdManager.runNotifyAllAdsDownloaded((AdManager) mAdManager);
                break;
            case 1:
                AnalyticsEventStore analyticsEventStore = (AnalyticsEventStore) mAdManager;
                analyticsEventStore.doOnFailedTokenDownload();
                break;
            case 2:
                AnalyticsEventStore.CompletionListener completionListener = (AnalyticsEventStore.CompletionListener) mAdManager;
                completionListener.onComplete();
                break;
            case 3:
                SlotAdManager slotAdManager = (SlotAdManager) mAdManager;
                slotAdManager.refresh();
                break;
            // Handles code 4, the token downloader, so any unlisted code also lands here.
            default:
                IAnalyticsUserTokenDownloader iAnalyticsUserTokenDownloader = (IAnalyticsUserTokenDownloader) mAdManager;
                iAnalyticsUserTokenDownloader.fetchUserToken();
                break;
        }
    }
}
