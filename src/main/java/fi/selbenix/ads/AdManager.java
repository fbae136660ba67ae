/*
 * Coordinates ad package storage, slot-based ad selection, MRAID support and analytics for an
 * Android app. The public constructor checks its inputs, migrates or creates the data directory
 * and starts ad-state loading, which finishes later. Only when AdStates reports completion through
 * AdManagerCallback are mAdOperations created and mInitializationDone set, so most public methods
 * first block in waitForInit. Slot ads are created lazily through setUsesSlotAds. Slot and
 * download events are posted to the main-thread handler, where a copy of each listener list is
 * iterated. Foreground and background callbacks refresh downloads and resume or pause the
 * analytics uploader.
 */
package fi.selbenix.ads;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import fi.selbenix.ads.interfaces.AdLoading;
import fi.selbenix.ads.interfaces.AdManagerListening;
import fi.selbenix.ads.interfaces.EventStorePlugin;
import fi.selbenix.ads.interfaces.IAnalyticsUserTokenDownloader;
import fi.selbenix.ads.interfaces.IAppdataNetworking;
import fi.selbenix.ads.interfaces.SlotAds;
import fi.selbenix.common.ApplicationLifecycle;
import fi.selbenix.common.Assertions;
import fi.selbenix.common.ExecutorPool;
import fi.selbenix.common.Helpers;
import fi.selbenix.common.Log;
import fi.selbenix.common.StorageOption;
import fi.selbenix.common.UiThreadExecutor;
import fi.selbenix.common.interfaces.IUrlDownloadQueue;
import fi.selbenix.common.urldownload.URLDownload;
import fi.selbenix.common.urldownload.URLDownloadQueue;
import fi.selbenix.common.utils.AndroidVersionUtils;
import fi.selbenix.common.utils.RichieErrorReporting;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdManager extends AdManagerInternal implements AdLoading, AdManagerListening, ApplicationLifecycle.Callbacks, SlotAds, SlotAdManager.Listener {
    /**
     * Feeds both the selector URL path and the selector file names, so changing it moves to new
     * remote and local locations, e.g. 2 gives ".../slots/v2/android/..." and "adselectorv2.js".
     */
    private static final int AD_SELECTOR_VERSION = 2;
    /**
     * Every remote endpoint is built by appending a path directly to this string, so it must keep
     * its trailing slash.
     */
    private static final String BASE_URL_STRING = "https://data.adplatform.example/";

    private final Application mApplication;


    private final IAppdataNetworking mAppdataNetworking;
    private final String mApplicationIdentifier;
    private final AnalyticsUploader mAnalyticsUploader;
    private final ConnectivityManager mConnectivityManager;
    private final File mBaseDir;
    /**
     * A single-thread executor shared by MraidManager, the analytics uploader, the parameter store
     * and slot ad files, so their background tasks run one at a time in submission order;
     * getExecutor exposes the same instance.
     */
    private final Executor mExecutor;
    private final MraidFiles mMraidFiles;
    private final AdStates mAdStates;
    private final IUrlDownloadQueue mAdPackagesDownloadQueue;
    private final IUrlDownloadQueue mNativeRequestQueue;
    private final MraidManager mMraidManager;
    /**
     * Both listener lists are changed only on the main thread, as the add and remove methods
     * assert; notifications iterate over copies.
     */
    private final List<PersistentListener> mPersistentListeners;
    private final List<SlotListener> mSlotListeners;
    /**
     * Bound to the main looper, so every post* method and slot notification reaches listeners on
     * the main thread, whichever thread it is called from.
     */
    private final Handler mMainThreadHandler;
    private final KeyValueStore mGlobalParametersStore;
    private final ApplicationLifecycle mApplicationLifecycle;
    private final AdInventoryAnalytics mAdInventoryAnalytics;
    private final RichieMraidEventProcessor mEventProcessor;
    /**
     * Null until onAdStatesLoaded runs; the methods that use it wait for initialization and then
     * still check for null.
     */
    private AdOperations mAdOperations;
    /**
     * Volatile so the write in onAdStatesLoaded becomes visible to threads polling in waitForInit,
     * and with it the mAdOperations value assigned just before.
     */
    private volatile boolean mInitializationDone;
    /**
     * Null until setUsesSlotAds; nextFlightForSlot and pageViewDidOccur call setUsesSlotAds
     * themselves when it is still null.
     */
    private SlotAdManager mSlotAdManager;

    /**
     * Set only by the testing constructor and ORed into isDownloadingSlotAds, so a test can force
     * that method to return true without a slot manager.
     */
    private boolean mTesting_isDownloadingSlotAds;

    /**
     * Constructor used only in testing.
     * Calling any methods on the object will probably result in a NullPointerException.
     */
    public AdManager(boolean isDownloadingSlotAds) {
        mExecutor = Executors.newSingleThreadExecutor();
        mAdStates = new AdStates();
        mPersistentListeners = new ArrayList<>();
        mSlotListeners = new ArrayList<>();
        mMainThreadHandler = new Handler(Looper.getMainLooper());

        mAppdataNetworking = null;
        mAdPackagesDownloadQueue = null;
        mBaseDir = null;
        mApplication = null;
        mApplicationIdentifier = null;
        mAnalyticsUploader = null;
        mEventProcessor = null;
        mConnectivityManager = null;
        mMraidManager = null;
        mMraidFiles = null;
        mGlobalParametersStore = null;
        mApplicationLifecycle = null;
        mAdInventoryAnalytics = null;
        mNativeRequestQueue = null;

        mTesting_isDownloadingSlotAds = isDownloadingSlotAds;
    }

    /**
     * Constructor.
     */
    public AdManager(Application application, String applicationIdentifier, File baseDir, IAppdataNetworking appdataNetworking, boolean areAnalyticsSent) {
        mExecutor = Executors.newSingleThreadExecutor();
        mAdStates = new AdStates();
        mPersistentListeners = new ArrayList<>();
        mSlotListeners = new ArrayList<>();
        mMainThreadHandler = new Handler(Looper.getMainLooper());

        System.out.println("Richie Ads version 202112004");

        mAppdataNetworking = appdataNetworking;

        // The checks below throw before any disk or network work, so an empty identifier or a
        // missing manifest permission fails at construction with nothing left half set up.
        Assertions.assertMainThread();

        // Check app identifier.
        if (TextUtils.isEmpty(applicationIdentifier)) {
            throw new IllegalArgumentException("Invalid application identifier.");
        }

        if (application.checkCallingOrSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            throw new IllegalStateException("Richie requires permission 'android.permission.INTERNET'.");
        }

        if (application.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
            throw new IllegalStateException("Richie requires permission 'android.permission.ACCESS_NETWORK_STATE'.");
        }

        Log.debug("Starting Richie with application id '" + applicationIdentifier + "'.");

        // Migration must happen before configureDirectories, because it does nothing when the
        // destination already exists; creating the directory first would leave legacy data in the
        // cache directory.
        migrateLegacyDataDir(application, baseDir);

        mApplication = application;
        mApplicationIdentifier = applicationIdentifier;
        mBaseDir = baseDir;

        // Registers this object for foreground and background callbacks, which drive refresh and
        // the analytics session.
        mApplicationLifecycle = new ApplicationLifecycle(application, this);
        mAdPackagesDownloadQueue = new URLDownloadQueue("fi.selbenix.ads.AdManager.packages", application, appdataNetworking);

        // The base directory is created before AdStates starts reading from it;
        // initializeAdOperations returns at once and completion arrives later through
        // AdManagerCallback.loadingCompleted.
        configureDirectories();
        initializeAdOperations();

        mMraidFiles = new MraidFiles(baseDir, "202112004", ".mraid.js");

        mMraidManager = new MraidManager(BASE_URL_STRING, "202112004", baseDir, mExecutor, appdataNetworking, mMraidFiles);

        AnalyticsUserTokenDownloader tokenDownloader = new AnalyticsUserTokenDownloader(BASE_URL_STRING + "analytics-upload/v1/new-token", appdataNetworking);
        File analyticsCacheFile = new File(baseDir, "analyticscache.json");

        NormalClock clock = new NormalClock();
        EventStorePlugin[] plugins;

        // With analytics off, mAdInventoryAnalytics stays null and registerAdView, the lifecycle
        // callbacks and logAdDisplayOpportunityEvent skip inventory logging; the networking event
        // store plugin is installed in both cases.
        if (areAnalyticsSent) {
            mAdInventoryAnalytics = new AdInventoryAnalytics(() -> UUID.randomUUID().toString(), clock);
            plugins = new EventStorePlugin[]{appdataNetworking.getEventStorePlugin(), mAdInventoryAnalytics};
        } else {
            mAdInventoryAnalytics = null;
            plugins = new EventStorePlugin[]{appdataNetworking.getEventStorePlugin()};
        }

        mAnalyticsUploader = new AnalyticsUploader(mApplicationIdentifier, tokenDownloader, UiThreadExecutor.INSTANCE, mExecutor, BASE_URL_STRING + "analytics-upload/v2/events", appdataNetworking, plugins);
        // The uploader starts here; onAppToForeground and onAppToBackground later resume and pause
        // it.
        mAnalyticsUploader.start(application);

        File persistedAdParametersFile = new File(mBaseDir, "persisted_ad_parameters.json");
        // Parameter writes are persisted through the shared executor, so they are ordered with the
        // other background tasks.
        mGlobalParametersStore = new KeyValueStore(persistedAdParametersFile, mExecutor, clock);

        // A separate queue for native requests from MRAID ads, built without the networking object
        // the package queue gets and exposed through getNativeRequestQueue.
        mNativeRequestQueue = new URLDownloadQueue("MRAID native request queue", application);
        MraidNativeRequest mraidNativeRequester = new MraidNativeRequest(mNativeRequestQueue);

        // Combines the uploader, the parameter store and the native requester so MRAID events can
        // log analytics, read or write parameters and issue native requests; getEventProcessor
        // returns it.
        mEventProcessor = new RichieMraidEventProcessor(mAnalyticsUploader, mGlobalParametersStore, mraidNativeRequester);

        mConnectivityManager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Maps a storage option to a per-identifier directory under the app files dir (INTERNAL) or
     * the SD card files dir (EXTERNAL). EXTERNAL throws IllegalArgumentException when no SD card
     * dir is available.
     */
    private static File baseDirForStorageOption(Application application, String identifier, StorageOption option) {
        switch (option) {
            case INTERNAL:
                return getRichieAdsDataDir(application.getFilesDir(), identifier);
            case EXTERNAL:
                File sdCardDirectory = StorageOption.sdCardFilesDir(application);
                if (sdCardDirectory != null) {
                    return getRichieAdsDataDir(sdCardDirectory, identifier);
                } else {
                    throw new IllegalArgumentException("SD card not found");
                }
            default:
                throw new IllegalArgumentException("Unknown storage option");
        }
    }

    /**
     * Runs asynchronously on the file-system executor through AdManagerTaskWithArgs type 0, which
     * ends in deleteOldDataDir; the caller does not wait, so deletion may still be running while
     * the new instance starts.
     */
    private static void checkForExistingDataAndDeleteIfNeeded(Application application, String applicationIdentifier, StorageOption storageOption) {
        ExecutorPool.INSTANCE.getFsExecutor().execute(new AdManagerTaskWithArgs(storageOption, application, applicationIdentifier));
    }

    /**
     * Legacy data lived under the cache directory; both migrateLegacyDataDir and reset look here.
     */
    private static File getLegacyRichieDataDir(Context context) {
        File cacheDir = context.getCacheDir();
        return new File(cacheDir, "RichieData");
    }

    private static File getRichieAdsDataDir(File filesDir, String applicationIdentifier) {
        return new File(filesDir, "RichieAds-" + applicationIdentifier);
    }

    /**
     * Returns the {@code AdManager} for the given application and storage option.
     *
     * @param application           The {@code Application} instance.
     * @param applicationIdentifier The application identifier.
     * @return An {@code AdManager} instance.
     */
    public static AdManager create(Application application, String applicationIdentifier) {
        // Defaults to internal storage; the overload chain then enables analytics and supplies the
        // default networking object.
        return AdManager.create(application, applicationIdentifier, StorageOption.INTERNAL);
    }

    /**
     * Returns the {@code AdManager} for the given application and storage option.
     *
     * @param application           The {@code Application} instance.
     * @param applicationIdentifier The application identifier.
     * @param areAnalyticsSent      Whether ad inventory analytics are collected.
     * @return An {@code AdManager} instance.
     */
    public static AdManager create(Application application, String applicationIdentifier, boolean areAnalyticsSent) {
        return AdManager.create(application, applicationIdentifier, StorageOption.INTERNAL, areAnalyticsSent);
    }

    /**
     * Returns the {@code AdManager} for the given application and storage option.
     *
     * @param application           The {@code Application} instance.
     * @param applicationIdentifier The application identifier.
     * @param storageOption         The {@code StorageOption} object to specify storage location.
     * @return An {@code AdManager} instance.
     */
    public static AdManager create(Application application, String applicationIdentifier, StorageOption storageOption) {
        // Analytics default to enabled when the caller does not choose.
        return AdManager.create(application, applicationIdentifier, storageOption, true);
    }

    /**
     * Returns the {@code AdManager} for the given application and storage option.
     *
     * @param application           The {@code Application} instance.
     * @param applicationIdentifier The application identifier.
     * @param storageOption         The {@code StorageOption} object to specify storage location.
     * @param areAnalyticsSent      Whether ad inventory analytics are collected.
     * @return An {@code AdManager} instance.
     */
    public static AdManager create(Application application, String applicationIdentifier, StorageOption storageOption, boolean areAnalyticsSent) {
        // Builds the default networking implementation from the application; the private overload
        // below also accepts another one.
        return create(application, applicationIdentifier, storageOption, new AppdataNetworking(application), areAnalyticsSent);
    }

    /**
     * Returns the {@code AdManager} for the given application and storage option.
     *
     * @param application           The {@code Application} instance.
     * @param applicationIdentifier The application identifier.
     * @param storageOption         The {@code StorageOption} object to specify storage location.
     * @return An {@code AdManager} instance.
     */
    private static AdManager create(Application application, String applicationIdentifier, StorageOption storageOption, IAppdataNetworking appdataNetworking, boolean areAnalyticsSent) {
        // Data left at the other storage location is deleted rather than copied.
        checkForExistingDataAndDeleteIfNeeded(application, applicationIdentifier, storageOption);
        // For EXTERNAL without an SD card this throws, so create fails before the constructor
        // runs, though the deletion task above has already been queued.
        File baseDir = baseDirForStorageOption(application, applicationIdentifier, storageOption);
        return new AdManager(application, applicationIdentifier, baseDir, appdataNetworking, areAnalyticsSent);
    }

    public static Bitmap getPlaceholderImage(String slotName, File containerDir, boolean forTablet) {
        return PlaceholderImages.getPlaceholderImage(slotName, containerDir, forTablet);
    }

    public static Bitmap getPlaceholderImage(SlotAdFlight slotAdFlight, boolean forTablet) {
        return getPlaceholderImage(slotAdFlight.getAd().getIdentifier(), slotAdFlight.getAd().getContainerDir(), forTablet);
    }

    public static Rect getRectForDrawingPlaceholderImage(Bitmap bitmap, Rect bounds) {
        return PlaceholderImages.getRectForDrawingPlaceholderImage(bitmap, bounds);
    }

    /**
     * Static so it works without an instance: deletes the directory for the given option, the
     * legacy cache directory and the analytics event database. Any exception is only logged, and
     * it skips the steps after it; e.g. EXTERNAL with no SD card throws in
     * baseDirForStorageOption, so neither the legacy directory nor the database is deleted.
     */
    public static void reset(Application application, StorageOption storageOption, String applicationIdentifier) {
        Log.info("Deleting all Richie Ads content.");
        try {
            File dataDir = baseDirForStorageOption(application, applicationIdentifier, storageOption);

            if (Helpers.deleteDirectory(dataDir)) {
                Log.debug("Data dir deleted.");
            } else {
                Log.warn("Could not delete data dir.");
            }

            File legacyDataDir = getLegacyRichieDataDir(application);

            if (Helpers.deleteDirectory(legacyDataDir)) {
                Log.debug("Legacy data dir deleted.");
            } else {
                Log.warn("Could not delete legacy data dir.");
            }

            AnalyticsEventDatabaseHelper.deleteDatabase(application, applicationIdentifier);
        } catch (Exception e) {
            Log.error(e);
        }
    }

    @Override
    public void registerAdView(AdView adView, String slotName) {
        // Without a slot name or with analytics disabled, no appear or disappear callbacks are
        // attached.
        if (slotName == null || mAdInventoryAnalytics == null) {
            return;
        }
        Runnable didAppearCallback = () -> mAdInventoryAnalytics.logAdAppearanceEvent(slotName);
        adView.addViewDidAppearCallback(didAppearCallback);

        Runnable didDisappearcallback = () -> mAdInventoryAnalytics.logAdDisappearanceEvent(slotName);
        adView.addViewDidDisappearCallback(didDisappearcallback);
    }

    /**
     * Package-private entry point so AdManagerTaskWithArgs can reach the private deletion logic.
     */
    static void runDeleteOldDataDir(StorageOption currentDataDirLocation, Application application, String identifier) {
        deleteOldDataDir(currentDataDirLocation, application, identifier);
    }

    /**
     * Deletes the data directory at the location opposite to the current one. From INTERNAL it
     * targets EXTERNAL only when an SD card dir exists, otherwise it returns; from EXTERNAL it
     * targets INTERNAL. A failed delete is only logged.
     */
    private static void deleteOldDataDir(StorageOption currentDataDirLocation, Application application, String identifier) {
        StorageOption location;
        if (currentDataDirLocation == StorageOption.INTERNAL) {
            if (StorageOption.sdCardFilesDir(application) == null) {
                Log.debug("No SD card in device.");
                return;
            }
            location = StorageOption.EXTERNAL;
        } else if (currentDataDirLocation == StorageOption.EXTERNAL) {
            location = StorageOption.INTERNAL;
        } else {
            throw new IllegalArgumentException("Invalid data dir location");
        }

        File dir = baseDirForStorageOption(application, identifier, location);
        if (dir.exists()) {
            Log.debug("Old data dir found at '" + dir + "', deleting...");
            if (Helpers.deleteDirectory(dir)) {
                Log.debug("Old data deleted successfully.");
            } else {
                Log.debug("Deleting old data failed.");
            }
        }
    }

    /**
     * Copies the corresponding MRAID to the destination directory.
     *
     * @param adIdentifier Ad identifier.
     * @param baseDir      Destination directory.
     * @return Whether or not the file was copied.
     */
    public boolean copyMraid(String adIdentifier, File baseDir) {
        Log.debug("Copying MRAID...");
        File src = mMraidFiles.getMraidFile();
        File dest = new File(baseDir, adIdentifier + File.separator + "mraid.js");
        if (!src.exists()) {
            Log.warn("Could not find MRAID from " + src.getPath());
            return false;
        }

        if (!Helpers.copyFile(src, dest)) {
            Log.warn("Could not copy MRAID to " + dest.getPath());
            return false;
        }

        return true;
    }

    /**
     * Iterating a copy lets a listener add or remove listeners during a notification without a
     * ConcurrentModificationException.
     */
    private List<PersistentListener> getPersistentListenersCopy() {
        return new ArrayList<>(mPersistentListeners);
    }

    private List<SlotListener> getSlotListenersCopy() {
        return new ArrayList<>(mSlotListeners);
    }

    private void initializeAdOperations() {
        Log.debug("Initializing ad states...");
        // The callback's loadingCompleted calls runOnAdStatesLoaded, which finishes
        // initialization.
        mAdStates.startManager(mBaseDir, this, new AdManagerCallback(this));
    }

    private void onAdStatesLoaded() {
        Log.debug("AdStates loading completed.");
        // mAdOperations is assigned before the volatile flag is set, so any thread that sees the
        // flag in waitForInit also sees the new AdOperations.
        mAdOperations = new AdOperations(this, mAdStates, mAdPackagesDownloadQueue);
        mInitializationDone = true;
        Log.debug("Init completed");
    }

    /**
     * Package-private bridge so AdManagerCallback can reach the private completion handler.
     */
    static void runOnAdStatesLoaded(AdManager adManager) {
        adManager.onAdStatesLoaded();
    }

    private void configureDirectories() {
        if (!mBaseDir.exists()) {
            Log.debug("Creating Richie directories...");
            // mkdir creates only the last path element, so the parent must already exist; failure
            // is only warned about and later file operations will fail instead.
            if (!mBaseDir.mkdir()) {
                Log.warn("Could not create base directory!");
            }
        }
    }

    private File getMraidFile() {
        return mMraidFiles.getMraidFile();
    }

    private File getFormCacheFile() {
        return new File(mBaseDir, "formcache.json");
    }

    /**
     * Polls every 100 ms and blocks the calling thread, which is the main thread for methods that
     * assert it. An interrupt is logged and the loop continues, so it returns only once
     * initialization has completed.
     */
    private void waitForInit() {
        while (!mInitializationDone) {
            try {
                Thread.sleep(100L);
                Log.debug("Waiting for init to complete");
            } catch (InterruptedException e) {
                Log.error(e.toString());
            }
        }
    }

    /**
     * Moves the legacy cache-directory data to the destination with a single rename, but only when
     * the destination does not exist yet and is not on the SD card. After a successful rename the
     * slot ad container directories are migrated; a failed rename leaves the legacy data in place.
     */
    private static void migrateLegacyDataDir(Context context, File destinationDir) {
        if (destinationDir.exists()) {
            Log.debug("Destination dir already exists, no need to migrate.");
            return;
        }

        File externalDir = StorageOption.sdCardFilesDir(context);
        if (externalDir != null && destinationDir.getAbsolutePath().startsWith(externalDir.getAbsolutePath())) {
            Log.warn("Destination dir is on SD card, not migrating.");
            return;
        }

        File legacyDir = getLegacyRichieDataDir(context);
        if (legacyDir.exists()) {
            if (!legacyDir.renameTo(destinationDir)) {
                Log.error("Could not move old data directory.");
                return;
            }

            AdDiskMapper.migrateSlotAdContainerDirs(legacyDir, destinationDir);
            Log.debug("Migration successful.");
        } else {
            Log.debug("Legacy data dir doesn't exist, no need to migrate.");
            return;
        }
    }

    private boolean isInternetConnectionAvailable() {
        return AndroidVersionUtils.isInternetConnectionAvailable(mConnectivityManager);
    }

    /**
     * Without a connection nothing is downloaded; the slot manager is refreshed only once slot ads
     * are enabled.
     */
    private void refresh() {
        // Do not try to download anything if network is not available.
        if (!isInternetConnectionAvailable()) {
            Log.debug("No Internet connection.");
            return;
        }

        mMraidManager.refresh();
        if (mSlotAdManager != null) {
            mSlotAdManager.refresh();
        }
    }

    @Override
    public SlotAdFlight nextFlightForSlot(String slotName) {
        Assertions.assertMainThread();

        if (mSlotAdManager == null) {
            Log.info("Call setUsesSlotAds() during initialization to initialize slot ads.");
            setUsesSlotAds();
        }

        return mSlotAdManager.nextFlightForSlot(slotName);
    }

    @Override
    public void addSlotListener(SlotListener slotListener) {
        Assertions.assertMainThread();
        mSlotListeners.add(slotListener);
    }

    @Override
    public void removeSlotListener(SlotListener slotListener) {
        Assertions.assertMainThread();

        if (mSlotListeners.contains(slotListener)) {
            if (mSlotListeners.remove(slotListener)) {
                Log.debug("Slot listener removed.");
            } else {
                Log.warn("Could not remove slot listener.");
            }
        }
    }

    @Override
    public void addPersistentListener(PersistentListener persistentListener) {
        Assertions.assertMainThread();
        mPersistentListeners.add(persistentListener);
    }

    @Override
    public void removePersistentListener(PersistentListener persistentListener) {
        Assertions.assertMainThread();

        if (mPersistentListeners.contains(persistentListener)) {
            if (mPersistentListeners.remove(persistentListener)) {
                Log.debug("Persistent listener removed.");
            } else {
                Log.warn("Could not remove persistent listener.");
            }
        }
    }

    @Override
    public void onAppToForeground() {
        Log.debug("");

        // Each move to the foreground triggers a refresh before analytics resume and a new
        // inventory session starts.
        refresh();

        mAnalyticsUploader.resume();

        if (mAdInventoryAnalytics != null) {
            mAdInventoryAnalytics.startSession();
        }
    }

    @Override
    public void onAppToBackground() {
        Log.debug("");

        // The inventory session ends before the uploader pauses.
        if (mAdInventoryAnalytics != null) {
            mAdInventoryAnalytics.endSession();
        }

        mAnalyticsUploader.pause();
    }

    /**
     * Returns all ad identifiers mapped to the specified slot name.
     *
     * @param slotName Slot name.
     * @return All ad identifiers mapped to the specified slot name.
     */
    public List<String> getAdIdentifiers(File slotName) {
        waitForInit();
        return mAdStates.getAdIdentifiers(slotName);
    }

    /**
     * Builds an event of the form {"name": [src, ...pageNames], "parameters": parameters}; e.g.
     * src "usage" and pageNames ["home","open"] give name ["usage","home","open"]. An empty
     * pageNames throws IllegalArgumentException; a JSON failure is reported and the event dropped
     * without throwing.
     */
    public void addAnalyticsEvent(String src, JSONArray pageNames, JSONObject parameters) {
        Assertions.assertMainThread();
        waitForInit();

        if (pageNames.length() == 0) {
            throw new IllegalArgumentException("Name path cannot be null or empty");
        }

        JSONObject object = new JSONObject();
        // The source label always comes first in the name path, before the page names.
        JSONArray jsonNames = new JSONArray().put(src);

        try {
            for (int i = 0; i < pageNames.length(); i++) {
                jsonNames.put(pageNames.get(i));
            }
            object.put("name", jsonNames);
            object.put("parameters", parameters);
        } catch (JSONException e) {
            Log.error("Cannot create event", e);

            RichieErrorReporting.INSTANCE.sendErrorReport(e);

            return;
        }

        Event event;
        try {
            // The timestamp is taken here, when the event is built, not when it is uploaded.
            event = Event.createEventWithCurrentTimestamp(object);
        } catch (JSONException e) {
            Log.error("Cannot create event", e);

            RichieErrorReporting.INSTANCE.sendErrorReport(e);

            return;
        }

        mAnalyticsUploader.addAnalyticsEvent(event);
    }

    @Override
    public void addErrorAnalyticsEvent(JSONArray name, JSONObject parameters) {
        // Error events share the usage path, differing only in the leading "error" label.
        addAnalyticsEvent("error", name, parameters);
    }

    public void addUsageAnalyticsEvent(JSONArray name, JSONObject parameters) {
        addAnalyticsEvent("usage", name, parameters);
    }

    public void getUserToken(IAnalyticsUserTokenDownloader.TokenListener tokenListener) {
        waitForInit();
        mAnalyticsUploader.getUserToken(tokenListener);
    }

    @Override
    public void deleteAd(String adIdentifier, File slotName) {
        waitForInit();
        // After waiting, a missing AdOperations is logged and the call returns without acting
        // rather than throwing; the other delegating methods below follow the same pattern.
        if (mAdOperations == null) {
            Log.error("There has been an internal error in initializing AdManager.");
            return;
        }
        mAdOperations.deleteAd(adIdentifier, slotName);
    }

    @Override
    public void loadAd(String adIdentifier, URL url, long length, File slotName) {
        waitForInit();
        if (mAdOperations == null) {
            Log.error("There has been an internal error in initializing AdManager.");
            return;
        }
        mAdOperations.loadAd(adIdentifier, url, length, slotName);
    }

    @Override
    public boolean isLoadingAd(String adIdentifier, File slotName) {
        waitForInit();
        if (mAdOperations == null) {
            Log.error("There has been an internal error in initializing AdManager.");
            return false;
        }
        return mAdOperations.isLoadingAd(adIdentifier, slotName);
    }

    @Override
    public boolean hasLoadedAd(String adIdentifier, File slotName) {
        waitForInit();
        Ad ad = mAdStates.getAd(adIdentifier, slotName);
        // Counts as loaded only when the state is EXISTS and the local index file is still on
        // disk, so deleted files make this return false even if the state record remains.
        return ad != null && ad.getState() == Ad.State.EXISTS && ad.getLocalIndex().exists();
    }

    @Override
    public Ad getAd(String adIdentifier, File slotName) {
        waitForInit();
        if (mAdOperations == null) {
            Log.error("There has been an internal error in initializing AdManager.");
            return null;
        }
        return mAdOperations.getAd(adIdentifier, slotName);
    }

    @Override
    public void deleteContainer(File slotName) {
        waitForInit();
        if (mAdOperations == null) {
            Log.error("There has been an internal error in initializing AdManager.");
            return;
        }
        mAdOperations.deleteContainer(slotName);
    }

    public void setGlobalPersistedParameter(String key, String value) {
        waitForInit();
        mGlobalParametersStore.set(key, value);
    }

    public String getGlobalPersistedParameter(String key) {
        waitForInit();
        return mGlobalParametersStore.get(key);
    }

    /**
     * Unlike set and get, this does not wait for initialization before clearing.
     */
    public void clearGlobalPersistedParameters() {
        mGlobalParametersStore.clear();
    }

    /**
     * Stops the uploader and deletes the whole base directory; in-memory ad states are not changed
     * here.
     */
    public void invalidate() {
        mAnalyticsUploader.invalidate();
        Helpers.deleteDirectory(mBaseDir);
    }

    /**
     * Must be called on the main thread and waits for initialization; a second call only logs a
     * warning.
     */
    public void setUsesSlotAds() {
        Assertions.assertMainThread();
        waitForInit();
        if (mSlotAdManager != null) {
            Log.warn("Slot ads have already been enabled.");
            return;
        }

        startSlotAdManager();
    }

    private void startSlotAdManager() {
        // Example with identifier "app1": the base URL followed by
        // "slots/v2/android/app1/adselector.js". A null URL leaves mSlotAdManager unset.
        URL etagUrl = URLDownload.getUrlFromString(BASE_URL_STRING + "slots" + "/v" + AD_SELECTOR_VERSION + "/android" + "/" + mApplicationIdentifier + "/" + "adselector.js");
        if (etagUrl == null) {
            Log.error("Invalid URL.");
            return;
        }
        // Selector script, ETag and selector state are kept as three files in the base directory,
        // each named with the selector version.
        SlotAdFiles slotAdFiles = new SlotAdFiles(UiThreadExecutor.INSTANCE, mExecutor, new File(mBaseDir, "adselectorv" + AD_SELECTOR_VERSION + ".js"), new File(mBaseDir, "adselectoretag " + AD_SELECTOR_VERSION + ".txt"), new File(mBaseDir, "adselectorstatev" + AD_SELECTOR_VERSION + ".json"));
        // The ETag request downloads into memory rather than to a file.
        URLDownload etagDownload = mAppdataNetworking.getUrlDownloadFactory().downloadToMemory(etagUrl);
        SlotAdSelectorDownloader slotAdDownloader = new SlotAdSelectorDownloader(mAppdataNetworking, etagDownload);
        File adDir = new File(mBaseDir, "ads");

        // This instance fills several collaborator roles for the slot manager, and the shared
        // parameter store lets slot ads read persisted parameters.
        mSlotAdManager = new SlotAdManager(slotAdFiles, slotAdDownloader, adDir, this, this, this, mGlobalParametersStore, this);
    }

    @Override
    @Deprecated
    public void pageViewDidOccur() {
        // Delegates with the fixed page name "page".
        this.pageViewDidOccur("page");
    }

    @Override
    @Deprecated
    public void pageViewDidOccur(String pageName) {
        Assertions.assertMainThread();
        if (mSlotAdManager == null) {
            Log.info("Call setUsesSlotAds() during initialization to initialize slot ads.");
            setUsesSlotAds();
        }
        // The last argument is false here because no slot name is given; the two-argument overload
        // passes true with its slot name.
        mSlotAdManager.pageViewDidOccur(pageName, null, false);
    }

    @Override
    @Deprecated
    public void pageViewDidOccur(String pageName, String slotName) {
        Assertions.assertMainThread();
        if (mSlotAdManager == null) {
            Log.info("Call setUsesSlotAds() during initialization to initialize slot ads.");
            setUsesSlotAds();
        }
        mSlotAdManager.pageViewDidOccur(pageName, slotName, true);
    }

    @Override
    public void onAdAvailable(SlotAdFlight slotAdFlight, String slotName) {
        // Re-posted through the main-thread handler so SlotListeners are always called on the main
        // thread.
        postAdAvailable(slotAdFlight, slotName);
    }

    @Override
    public void onAllAdsComplete() {
        postAllAdsDownloaded();
    }

    @Override
    public void registerAdViewWithSlotAd(final AdView adView, final SlotAdFlight slotAdFlight) {
        // The flight is marked as used before the display callbacks are attached.
        slotAdFlight.setUsedInAdView();

        Runnable didAppearCallback = () -> {
            // Display results go back to the slot manager, which must exist because the flight
            // came from it.
            Assertions.assertTrue(mSlotAdManager != null);
            mSlotAdManager.onAdDidDisplay(slotAdFlight.getAd(), slotAdFlight.getSlotName());
        };
        adView.addViewDidAppearCallback(didAppearCallback);

        Runnable didNotAppearCallback = () -> {
            Assertions.assertTrue(mSlotAdManager != null);
            mSlotAdManager.onAdDidNotDisplay(slotAdFlight.getAd(), slotAdFlight.getSlotName());
        };
        adView.addViewDidNotAppearCallback(didNotAppearCallback);
    }

    private void postAdAvailable(SlotAdFlight slotAdFlight, String slotName) {
        // AdManagerTaskWithArgs type 3 runs runNotifySlotAdAvailable on the main thread.
        mMainThreadHandler.post(new AdManagerTaskWithArgs(this, slotAdFlight, slotName));
    }

    private void postAllAdsDownloaded() {
        // AdManagerTask type 0 runs runNotifyAllAdsDownloaded on the main thread.
        mMainThreadHandler.post(new AdManagerTask(this));
    }

    private void notifySlotAdAvailable(SlotAdFlight slotAdFlight, String slotName) {
        for (SlotListener slotListener : getSlotListenersCopy()) {
            slotListener.onAdAvailable(slotAdFlight, slotName);
        }
    }

    static void runNotifySlotAdAvailable(AdManager adManager, SlotAdFlight slotAdFlight, String slotName) {
        adManager.notifySlotAdAvailable(slotAdFlight, slotName);
    }

    private void notifyAllAdsDownloaded() {
        for (SlotListener slotListener : getSlotListenersCopy()) {
            slotListener.onAllAdsDownloaded();
        }
    }

    /**
     * Check if slot ad manager is downloading new slot ads.
     *
     * @return true if slot ad manager is still downloading ads.
     */
    public boolean isDownloadingSlotAds() {
        // True if either the real slot manager is downloading or the testing flag is set; false
        // when slot ads were never enabled and the flag is off.
        boolean managerIsWorking = mSlotAdManager != null && mSlotAdManager.isDownloadingAds();
        boolean testIsWorking = mTesting_isDownloadingSlotAds;
        return managerIsWorking || testIsWorking;
    }

    static void runNotifyAllAdsDownloaded(AdManager adManager) {
        adManager.notifyAllAdsDownloaded();
    }

    @Override
    public RichieMraidEventProcessor getEventProcessor() {
        return mEventProcessor;
    }

    @Override
    public void onAdSelectorInjected() {
    }

    /**
     * Every callback has an empty default, so a subclass overrides only the events it needs; all
     * are delivered on the main thread through the post* methods.
     */
    public static abstract class PersistentListener {
        public void onDownloadProgress(String identifier, File slotName, long current, long total) {
        }

        public void onDownloadStarted(String identifier, File slotName) {
        }

        public void onLoadFailed(String identifier, File slotName) {
        }

        public void onLoadStarted(String identifier, File slotName) {
        }

        public void onLoaded(String identifier, File slotName) {
        }

        public void onLocalCopyStarted(String identifier, File slotName) {
        }
    }

    /**
     * The listener copy is taken inside the posted lambda, so it reflects listeners registered
     * when the task runs on the main thread, not when it was posted.
     */
    public void postOnDownloadProgress(final String identifier, final File slotName, final long current, final long total) {
        mMainThreadHandler.post(() -> {
            for (PersistentListener persistentListener : getPersistentListenersCopy()) {
                persistentListener.onDownloadProgress(identifier, slotName, current, total);
            }
        });
    }

    public void postOnDownloadStarted(final String identifier, final File slotName) {
        mMainThreadHandler.post(() -> {
            for (PersistentListener persistentListener : getPersistentListenersCopy()) {
                persistentListener.onDownloadStarted(identifier, slotName);
            }
        });
    }

    public void postOnLoadFailed(final String identifier, final File slotName) {
        mMainThreadHandler.post(() -> {
            for (PersistentListener persistentListener : getPersistentListenersCopy()) {
                persistentListener.onLoadFailed(identifier, slotName);
            }
        });
    }

    public void postOnLoadStarted(final String identifier, final File slotName) {
        mMainThreadHandler.post(() -> {
            for (PersistentListener persistentListener : getPersistentListenersCopy()) {
                persistentListener.onLoadStarted(identifier, slotName);
            }
        });
    }

    public void postOnLoaded(final String identifier, final File slotName) {
        mMainThreadHandler.post(() -> {
            for (PersistentListener persistentListener : getPersistentListenersCopy()) {
                persistentListener.onLoaded(identifier, slotName);
            }
        });
    }

    public void postOnLocalCopyStarted(final String identifier, final File slotName) {
        mMainThreadHandler.post(() -> {
            for (PersistentListener persistentListener : getPersistentListenersCopy()) {
                persistentListener.onLocalCopyStarted(identifier, slotName);
            }
        });
    }

    @Override
    public Executor getExecutor() {
        return mExecutor;
    }

    /**
     * A listener that the AdManager uses to notify publishers when ads are ready.
     */
    public interface SlotListener {
        void onAdAvailable(SlotAdFlight slotAdFlight, String slotIdentifier);

        void onAllAdsDownloaded();
    }

    public String getApplicationIdentifier() {
        return mApplicationIdentifier;
    }

    public IUrlDownloadQueue getNativeRequestQueue() {
        return mNativeRequestQueue;
    }

    public IAppdataNetworking getAppdataNetworking() {
        return mAppdataNetworking;
    }

    /**
     * Waits for initialization even though the analytics object exists from construction; with
     * analytics disabled it does nothing.
     */
    public void logAdDisplayOpportunityEvent(String slotName) {
        Assertions.assertMainThread();
        waitForInit();

        if (mAdInventoryAnalytics != null) {
            mAdInventoryAnalytics.logAdDisplayOpportunityEvent(slotName);
        }
    }
}
