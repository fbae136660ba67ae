package fi.selbenix.ads;

/**
 * One class serves four callback roles. The constructor used decides which method may be called.
 * Calling another role's method fails with a ClassCastException on the stored object.
 */
public final class AdManagerCallback implements
        SlotAdFiles.AdSelectorLoadCompletion,
        WebViewWrapper.JavascriptInterface,
        AdStates.StartCompletionHandler,
        AnalyticsEventDatabaseHelper.FilenameProvider {

    private final Object mAdManager;

    public AdManagerCallback(AdManager adManager) {
        mAdManager = adManager;
    }

    public AdManagerCallback(MraidWebViewWrapper adManager) {
        mAdManager = adManager;
    }

    public AdManagerCallback(SlotAdManager adManager) {
        mAdManager = adManager;
    }

    public AdManagerCallback(String str) {
        mAdManager = str;
    }

    /**
     * Only valid for an instance built with the String constructor.
     */
    public String getFilename() {
        String str = (String) mAdManager;
        return AnalyticsEventDatabaseHelper.getDefaultFilenameProvider(str).getFilename();
    }

    @Override
    public void loadingCompleted() {
        AdManager adManager = (AdManager) mAdManager;
        AdManager.runOnAdStatesLoaded(adManager);
    }

    @Override
    public void messageReceived(String str, String str2, String str3) {
        MraidWebViewWrapper adManager = (MraidWebViewWrapper) mAdManager;
        adManager.onRichieMessage(str, str2, str3);
    }

    @Override
    public void onComplete(String str, String str2) {
        SlotAdManager slotAdManager = (SlotAdManager) mAdManager;
        slotAdManager.loadExecuteResponse(str, str2);
    }
}
