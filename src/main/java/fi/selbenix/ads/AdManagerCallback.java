/*
 * Adapts one object to four callback interfaces, each constructor storing a different target in
 * one Object field. Each callback casts that field to the type its matching constructor stored, so
 * an instance must only be used through the interface that matches how it was built; any other
 * call throws ClassCastException.
 */
package fi.selbenix.ads;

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

    public AdManagerCallback(String richieAppIdentifier) {
        mAdManager = richieAppIdentifier;
    }

    /**
     * Valid only for the String constructor, whose application identifier picks the default
     * database filename.
     */
    public String getFilename() {
        String richieAppIdentifier = (String) mAdManager;
        return AnalyticsEventDatabaseHelper.getDefaultFilenameProvider(richieAppIdentifier).getFilename();
    }

    @Override
    public void loadingCompleted() {
        AdManager adManager = (AdManager) mAdManager;
        AdManager.runOnAdStatesLoaded(adManager);
    }

    @Override
    public void messageReceived(String command, String arg1, String arg2) {
        MraidWebViewWrapper adManager = (MraidWebViewWrapper) mAdManager;
        adManager.onRichieMessage(command, arg1, arg2);
    }

    @Override
    public void onComplete(String selector, String state) {
        SlotAdManager slotAdManager = (SlotAdManager) mAdManager;
        slotAdManager.loadExecuteResponse(selector, state);
    }
}
