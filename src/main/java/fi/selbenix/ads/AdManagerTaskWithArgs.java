/*
 * Runnable that calls one of four operations with two arguments, chosen by mClassType set in each
 * constructor. The target goes in mAdManager, the first argument in the Object field mExtra1 and a
 * string in mExtra2. run casts each field back to the type its constructor stored, so a field
 * holds different types depending on the code.
 */
package fi.selbenix.ads;

import android.app.Application;

import fi.selbenix.ads.interfaces.IAnalyticsUserTokenDownloader;
import fi.selbenix.common.StorageOption;

public final class AdManagerTaskWithArgs implements Runnable {

    private final Object mAdManager;
    private final Object mExtra1;
    private final String mExtra2;
    private final int mClassType;

    public AdManagerTaskWithArgs(AdManager adManager, SlotAdFlight slotAdFlight, String slotName) {
        mClassType = 3;
        mAdManager = adManager;
        mExtra1 = slotAdFlight;
        mExtra2 = slotName;
    }

    public AdManagerTaskWithArgs(AnalyticsEventStore analyticsEventStore, String token, IAnalyticsUserTokenDownloader.TokenListener tokenListener) {
        mClassType = 1;
        mAdManager = analyticsEventStore;
        mExtra2 = token;
        mExtra1 = tokenListener;
    }

    public AdManagerTaskWithArgs(SlotAdManager slotAdManager, Ad ad, String identifier) {
        mClassType = 2;
        mAdManager = slotAdManager;
        mExtra1 = ad;
        mExtra2 = identifier;
    }

    /**
     * Code 0 is queued by AdManager's checkForExistingDataAndDeleteIfNeeded on the file-system
     * executor; here mAdManager holds a StorageOption, not a manager.
     */
    public AdManagerTaskWithArgs(StorageOption storageOption, Application application, String identifier) {
        mClassType = 0;
        mAdManager = storageOption;
        mExtra1 = application;
        mExtra2 = identifier;
    }

    public final void run() {
        switch (mClassType) {
            case 0:
                StorageOption storageOption = (StorageOption) mAdManager;
                Application application = (Application) mExtra1;
                AdManager.runDeleteOldDataDir(storageOption, application, mExtra2);
                break;
            case 1:
                AnalyticsEventStore analyticsEventStore = (AnalyticsEventStore) mAdManager;
                IAnalyticsUserTokenDownloader.TokenListener tokenListener = (IAnalyticsUserTokenDownloader.TokenListener) mExtra1;
                analyticsEventStore.getUserTokenOrFetch(mExtra2, tokenListener);
                break;
            case 2:
                SlotAdManager slotAdManager = (SlotAdManager) mAdManager;
                Ad ad = (Ad) mExtra1;
                slotAdManager.removeMarkedAdContainer(ad, mExtra2);
                break;
            // Handles code 3, posted by AdManager.postAdAvailable to the main thread, to notify
            // slot listeners that a flight is available.
            default:
                AdManager adManager = (AdManager) mAdManager;
                SlotAdFlight slotAdFlight = (SlotAdFlight) mExtra1;
                AdManager.runNotifySlotAdAvailable(adManager, slotAdFlight, mExtra2);
                break;
        }
    }
}
