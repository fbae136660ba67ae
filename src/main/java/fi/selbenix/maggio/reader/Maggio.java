/*
 * Process-wide entry point, kept as a single static instance: configureInstance builds it once on
 * the main thread after checking network permissions, describing the display and memory to Issue,
 * and wiring caches, a rule engine, a download queue and a loading factory around one
 * single-thread file-system executor. Issues are created directly or loaded asynchronously; loads
 * run on that executor and report to listeners on the main looper, and failed loads are cancelled
 * and invalidated before the failure callback. Presentation infos are registered under random UUID
 * keys, and each fans analytics events out to its client listeners. A separate global key-value
 * store is created lazily from a JSON file in the cache directory.
 */
package fi.selbenix.maggio.reader;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import org.jetbrains.annotations.Contract;

import fi.selbenix.ads.AdManager;
import fi.selbenix.ads.KeyValueStore;
import fi.selbenix.ads.NormalClock;
import fi.selbenix.ads.interfaces.IAppdataNetworking;
import fi.selbenix.common.Assertions;
import fi.selbenix.common.Helpers;
import fi.selbenix.common.Log;
import fi.selbenix.common.interfaces.UrlDownloadFactory;
import fi.selbenix.common.urldownload.URLDownloadQueue;
import fi.selbenix.maggio.library.util.AdsPrivateApi;
import fi.selbenix.maggio.reader.bookmarks.BookmarksGateway;
import fi.selbenix.maggio.reader.cache.ImageCache;
import fi.selbenix.maggio.reader.cache.ImageCacheManager;
import fi.selbenix.maggio.reader.loading.Factory;
import fi.selbenix.maggio.reader.model.Issue;
import fi.selbenix.maggio.reader.model.view.DisplayEnvironment;
import fi.selbenix.maggio.reader.model.view.IssueViewModel;
import fi.selbenix.maggio.reader.rendering.ImageRenderQueue;
import fi.selbenix.maggio.reader.rendering.IssueRenderingLifecycle;
import fi.selbenix.maggio.reader.rendering.RuleEngine;
import fi.selbenix.maggio.reader.util.DisplayResolution;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Main interaction point for Maggio.
 */
public class Maggio {
    public static final String KEY_SPREAD_SELECTION_COLOR = "MaggioSpreadSelectionColor";
    public static final String ANALYTICS_PRODUCT_TAG = "ProductTag";
    public static final String MAGGIO_READER_ISSUE_PRESENTATION_IDENTIFIER_KEY = "MaggioReaderIssuePresentationIdentifier";
    public static final String KEY_LAST_PAGE_INDEX = "lastPageIndex.";

    /**
     * Both flags are read when a LibraryIssue is constructed and passed into it, so changing them
     * later affects only issues created afterwards.
     */
    private boolean mDisablePreplacedAds = false;
    private boolean mEnableCrosswords = false;

    /**
     * Listener for {@link Maggio#loadIssueMeta(String, File, Maggio.IssueMetaAdditionListener)}.
     */
    @Deprecated
    @SuppressWarnings("DeprecatedIsStillUsed")
    public interface IssueMetaAdditionListener {

        /**
         * Called when the metadata of the {@link IssueMeta} has been loaded.
         *
         * @param maggio       the object whence this call originates
         * @param issueRootDir the directory with the issue
         */
        @UiThread
        void onLoadedIssueMeta(@NonNull Maggio maggio, @NonNull IssueMeta issueMeta, @NonNull File issueRootDir);

        /**
         * Called when loading the metadata of the {@link IssueMeta} has failed.
         *
         * @param maggio        the object whence this call originates
         * @param issueID       the ID of the issue whose metadata failed to load
         * @param issueRootDir  the root directory with the issue
         * @param exceptionCode The error
         */
        @UiThread
        void onFailedLoadingIssueMeta(@NonNull Maggio maggio, @NonNull String issueID, @NonNull File issueRootDir, @NonNull Exception exceptionCode);
    }

    /**
     * Receives the result of loadLibraryIssue; for each call, exactly one of the two methods runs,
     * posted to the main looper.
     */
    public interface LibraryIssueAdditionListener {

        /**
         * Called when the metadata of the {@link LibraryIssue} has been loaded.
         *
         * @param maggio       the object whence this call originates
         * @param issueRootDir the directory with the issue
         */
        @UiThread
        void onLoadedLibraryIssue(@NonNull Maggio maggio, @NonNull LibraryIssue libraryIssue, @NonNull File issueRootDir);

        /**
         * Called when loading the metadata of the {@link LibraryIssue} has failed.
         *
         * @param maggio        the object whence this call originates
         * @param issueID       the ID of the issue whose metadata failed to load
         * @param issueRootDir  the root directory with the issue
         * @param exceptionCode The error
         */
        @UiThread
        void onFailedLoadingLibraryIssue(@NonNull Maggio maggio, @NonNull String issueID, @NonNull File issueRootDir, @NonNull Exception exceptionCode);
    }

    /**
     * Binds an IssueViewModel to an identifier, an optional product tag and a list of client
     * analytics listeners; the identifier is assigned once, by insertNewPresentationInfo.
     */
    public static class IssuePresentationInfo {
        @Nullable
        private AnalyticsListener mAnalyticsListenerFacade;
        @NonNull
        private final List<AnalyticsListener> mClientAnalyticsListeners = new ArrayList<>();
        @NonNull
        private final IssueViewModel mIssue;
        @Nullable
        private String mIdentifier;
        @Nullable
        private String mProductTag;
        @NonNull
        private final AnalyticsListener.AnalyticsInfo mAnalyticsInfo;

        public IssuePresentationInfo(@NonNull IssueViewModel issue) {
            mIssue = issue;
            // Each getter reads mIssue or mProductTag on every call rather than copying them, so a
            // product tag set after construction still shows up in reported events.
            mAnalyticsInfo = new AnalyticsListener.AnalyticsInfo() {
                @NonNull
                @Override
                public String getIssueID() {
                    return mIssue.getID();
                }

                @NonNull
                @Override
                public String getIssueTitle() {
                    return mIssue.getTitle();
                }

                @NonNull
                @Override
                public String getProduct() {
                    return mIssue.getProduct();
                }

                @NonNull
                @Override
                public String getProductName() {
                    return mIssue.getProductName();
                }

                @Nullable
                @Override
                public String getProductTag() {
                    return mProductTag;
                }

                @Override
                public Date getPublishDate() {
                    return mIssue.getPublishDate();
                }
            };
        }

        /**
         * No duplicate check: a listener added twice receives every event twice. Listeners added
         * after the facade exists still get events, because the facade walks the list at dispatch
         * time.
         */
        public void addAnalyticsListener(@NonNull final AnalyticsListener listener) {
            mClientAnalyticsListeners.add(listener);
        }

        @NonNull
        public AnalyticsListener getAnalyticsListener() {
            // Created lazily and cached, so every caller receives the same facade object.
            if (mAnalyticsListenerFacade == null) {
                mAnalyticsListenerFacade = new AnalyticsListener() {
                    @Override
                    public void onRotated(@NonNull final AnalyticsListener.AnalyticsInfo analyticsInfo, @NonNull final String areaTitle) {
                        // The caller's analyticsInfo is ignored here and this presentation's
                        // mAnalyticsInfo is passed on instead; a listener must not add to or clear
                        // the list during dispatch, or the ArrayList iterator throws
                        // ConcurrentModificationException.
                        for (final AnalyticsListener listener : mClientAnalyticsListeners) {
                            listener.onRotated(mAnalyticsInfo, areaTitle);
                        }
                    }

                    @Override
                    public void onNavigatedToPage(final Activity activity, @NonNull final AnalyticsListener.AnalyticsInfo analyticsInfo, final int pageNumber, final int spreadIndex, final int issueSpreadIndex, @NonNull final String action, @NonNull final String navigationMethod,
                                                  @NonNull final String navigationComponent, @Nullable final String articleTitle, @Nullable final String patternTag, @NonNull final String pageTag) {
                        for (final AnalyticsListener listener : mClientAnalyticsListeners) {
                            listener.onNavigatedToPage(activity, mAnalyticsInfo, pageNumber, spreadIndex, issueSpreadIndex, action, navigationMethod, navigationComponent, articleTitle, patternTag, pageTag);
                        }
                    }

                    @Override
                    public void onNavigatedToThumbnailGrid(@NonNull final AnalyticsListener.AnalyticsInfo analyticsInfo, @NonNull final String areaTitle, @NonNull final String pageTag) {
                        for (final AnalyticsListener listener : mClientAnalyticsListeners) {
                            listener.onNavigatedToThumbnailGrid(mAnalyticsInfo, areaTitle, pageTag);
                        }
                    }

                    @Override
                    public void onLinkClicked(@NonNull final AnalyticsListener.AnalyticsInfo analyticsInfo, @NonNull final String url, @NonNull final String pageTag) {
                        for (final AnalyticsListener listener : mClientAnalyticsListeners) {
                            listener.onLinkClicked(mAnalyticsInfo, url, pageTag);
                        }
                    }

                    @Override
                    public void onOpenedTOC(@NonNull final AnalyticsListener.AnalyticsInfo analyticsInfo, @NonNull final String pageTag) {
                        for (final AnalyticsListener listener : mClientAnalyticsListeners) {
                            // Unlike most other events, the TOC open and close events forward the
                            // caller's analyticsInfo unchanged.
                            listener.onOpenedTOC(analyticsInfo, pageTag);
                        }
                    }

                    @Override
                    public void onClosedTOC(@NonNull final AnalyticsListener.AnalyticsInfo analyticsInfo, @NonNull final String pageTag) {
                        for (final AnalyticsListener listener : mClientAnalyticsListeners) {
                            listener.onClosedTOC(analyticsInfo, pageTag);
                        }
                    }

                    @Override
                    public void onIssueReadingActivityDestroy(@NonNull final AnalyticsListener.AnalyticsInfo analyticsInfo) {
                        for (final AnalyticsListener listener : mClientAnalyticsListeners) {
                            listener.onIssueReadingActivityDestroy(mAnalyticsInfo);
                        }
                    }

                    @Override
                    public void onDidStartFillingCrossword(@NonNull final AnalyticsListener.AnalyticsInfo analyticsInfo, final int totalAmountOfWords, final int alreadyFilledAmountOfWords, @Nullable final String pageTag, @Nullable final String layoutTag, @NonNull final String authorId, @NonNull final String authorDisplayedName) {
                        for (final AnalyticsListener listener : mClientAnalyticsListeners) {
                            listener.onDidStartFillingCrossword(mAnalyticsInfo, totalAmountOfWords, alreadyFilledAmountOfWords, pageTag, layoutTag, authorId, authorDisplayedName);
                        }
                    }
                };
            }
            return mAnalyticsListenerFacade;
        }

        @Nullable
        public String getIdentifier() {
            return mIdentifier;
        }

        @NonNull
        public IssueViewModel getIssue() {
            return mIssue;
        }

        @Nullable
        public String getProductTag() {
            return mProductTag;
        }

        /**
         * Also removes the AdInventoryEventLogger added by insertNewPresentationInfo, since it
         * sits in the same list.
         */
        public void removeAnalyticsListeners() {
            mClientAnalyticsListeners.clear();
        }

        public void setIdentifier(@NonNull String identifier) {
            mIdentifier = identifier;
        }

        public void setProductTag(@NonNull String productTag) {
            mProductTag = productTag;
        }
    }

    /**
     * Holds the configured singleton; null until configureInstance and again after
     * invalidateInstance.
     */
    private static Maggio INSTANCE;

    private AdManager mAdManager;

    private BookmarksGateway mBookmarksGateway;
    @NonNull
    private ImageCacheManager mImageCacheManager;
    @NonNull
    private ImageRenderQueue mImageRenderQueue;
    @NonNull
    private HashMap<String, IssuePresentationInfo> mIssuePresentationInfoMap;
    @NonNull
    private RuleEngine mRuleEngine;
    private Factory mFactory;
    private Executor mFileSystemExecutor;

    /**
     * Static and separate from INSTANCE, so the store survives invalidateInstance and is shared by
     * every instance created afterwards.
     */
    private static KeyValueStore mKeyValueStore;

    private Maggio(AdManager adManager, Executor fileSystemExecutor, Display display, Context context, UrlDownloadFactory downloadFactory) {
        System.out.println("Maggio version 202112004");

        // Must run on the main thread; it fails before any permission check or allocation
        // otherwise.
        Assertions.assertMainThread();

        // Construction stops with IllegalStateException if either the INTERNET or the
        // ACCESS_NETWORK_STATE permission is missing.
        if (context.checkCallingOrSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            throw new IllegalStateException("Maggio requires permission '" + Manifest.permission.INTERNET + "'.");
        }
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
            throw new IllegalStateException("Maggio requires permission '" + Manifest.permission.ACCESS_NETWORK_STATE + "'.");
        }

        long maxMemory = Runtime.getRuntime().maxMemory();
        // Heap limit in MiB, truncated by integer division: a 201326592-byte limit gives 192,
        // which is under 256 and marks a low-memory device, while 536870912 bytes gives 512 and
        // does not.
        long memSize = maxMemory / 1024L / 1024L;

        DisplayResolution res = new DisplayResolution(display, context);
        int portraitWidth = res.portraitScreenWidth;
        int portraitHeight = res.portraitScreenHeight;
        int landscapeWidth = res.landscapeScreenWidth;
        int landscapeHeight = res.landscapeScreenHeight;
        boolean lowMemoryDevice = memSize < 256L;
        MaggioGlobals.CANVAS.setDeviceInfo(lowMemoryDevice, res);

        // Issue is configured statically with screen sizes for both orientations, the raw heap
        // limit in bytes and the device DPI, before any issue is created through this instance.
        Issue.configure(new DisplayEnvironment(portraitWidth, portraitHeight, landscapeWidth, landscapeHeight, maxMemory, Helpers.getDeviceDpi(context)));

        mAdManager = adManager;
        mAdManager.setUsesSlotAds();
        mFileSystemExecutor = fileSystemExecutor;
        // Caches are set up under types 1 and 2, the keys that getImageCache(cacheType) later
        // looks up.
        mImageCacheManager = new ImageCacheManager(2);
        mImageCacheManager.setUpCache(1, 0.5f);
        mImageCacheManager.setUpCache(2, 0.3f);

        mRuleEngine = new RuleEngine();
        URLDownloadQueue downloadQueue = new URLDownloadQueue("fi.selbenix.Maggio.downloadQueue", context, downloadFactory);
        // The factory shares the rule engine, ad manager and file-system executor with the issues
        // this class builds, so all loading goes through the same queue and thread.
        mFactory = new Factory(mRuleEngine, mAdManager, downloadQueue, mFileSystemExecutor);
        mImageRenderQueue = new ImageRenderQueue(mRuleEngine);

        // Keyed by the UUID strings handed out by insertNewPresentationInfo.
        mIssuePresentationInfoMap = new HashMap<>();
    }

    /**
     * Allowed once per configured lifetime; after invalidateInstance it can run again, and each
     * call creates a fresh single-thread executor, so issue loads run one at a time in submission
     * order.
     */
    public static void configureInstance(final AdManager adManager, @NonNull Display display, @NonNull Context context) {
        if (INSTANCE != null) {
            throw new IllegalStateException("Instance already configured");
        }

        ExecutorService fileSystemExecutor = Executors.newSingleThreadExecutor();
        IAppdataNetworking urlDownloadFactory = AdsPrivateApi.getAppdataNetworking(adManager);
        INSTANCE = new Maggio(adManager, fileSystemExecutor, display, context, urlDownloadFactory);
    }

    /**
     * Synchronized so concurrent first calls create only one store; the context is used only on
     * that first call, and later calls return the same store whatever context they pass.
     */
    public static synchronized KeyValueStore getGlobalKeyValueStore(Context context) {
        if (mKeyValueStore == null) {
            final File storageFile = getGlobalParametersStoreFile(context);
            Executor executor = Executors.newSingleThreadExecutor();
            mKeyValueStore = new KeyValueStore(storageFile, executor, new NormalClock());
        }
        return mKeyValueStore;
    }

    private static File getGlobalParametersStoreFile(Context context) {
        return new File(context.getCacheDir(), "maggio-globalparameters.json");
    }

    @NonNull
    public static Maggio getInstance() {
        if (INSTANCE == null) {
            throw new IllegalStateException("Instance not configured");
        }
        return INSTANCE;
    }

    /**
     * Removes the configured instance.
     */
    public static void invalidateInstance() {
        INSTANCE = null;
    }

    public static boolean isInstanceConfigured() {
        return INSTANCE != null;
    }

    /**
     * Creates an {@link IssueMeta} for the given issue without loading its metadata.
     *
     * @param issueID   the ID of the issue
     * @param issueRoot the root directory
     * @return the {@link IssueMeta}
     */
    @NonNull
    @Deprecated
    @Contract("_, _ -> new")
    public IssueMeta createIssueMeta(@NonNull String issueID, @NonNull File issueRoot) {
        // Returns immediately without reading metadata or creating a rendering lifecycle; the
        // caller decides when to load.
        return new IssueMeta(issueID, issueRoot, mAdManager, mFactory, mFileSystemExecutor);
    }

    @NonNull
    public LibraryIssue createLibraryIssue(@NonNull String issueID, @NonNull File issueRoot) {
        // Only the empty string is rejected here; the issue is then built synchronously on the
        // calling thread.
        if (issueID.length() == 0) {
            throw new IllegalArgumentException("IssueID must not be null or empty");
        }

        // create may return null; a non-null lifecycle stays registered with the rule engine until
        // deleteLibraryIssue removes it.
        IssueRenderingLifecycle lifecycle = IssueRenderingLifecycle.create(issueID);
        if (lifecycle != null) {
            mRuleEngine.addRenderingLifecycleListener(lifecycle);
        }

        return new LibraryIssue(issueID, issueRoot, mAdManager, mFactory, mFileSystemExecutor, lifecycle, mDisablePreplacedAds, mEnableCrosswords);
    }

    public void deleteLibraryIssue(@NonNull LibraryIssue libraryIssue) {
        // The base path is read before invalidate(), the lifecycle listener is removed next, and
        // the issue's directory is deleted last.
        libraryIssue.willBeDeleted();
        File basePath = libraryIssue.getBasePath();
        libraryIssue.invalidate();
        // The issue's load listener is cast to IssueRenderingLifecycle, so it must be one, or
        // null, or this throws ClassCastException.
        IssueRenderingLifecycle renderingLifecycle = (IssueRenderingLifecycle) libraryIssue.getCommonBitmapManagerInfoLoadListener();
        if (renderingLifecycle != null) {
            mRuleEngine.removeRenderingLifecycleListener(renderingLifecycle);
        }
        if (basePath != null) {
            Helpers.deleteDirectory(basePath);
        }
    }

    /**
     * Removes the entry and clears its listeners; an unknown identifier does nothing.
     */
    public void deletePresentationInfo(@NonNull String identifier) {
        IssuePresentationInfo presentationInfo = mIssuePresentationInfoMap.remove(identifier);
        if (presentationInfo != null) {
            presentationInfo.removeAnalyticsListeners();
        }
    }

    @NonNull
    public AdManager getAdManager() {
        return mAdManager;
    }

    public BookmarksGateway getBookmarksGateway() {
        return mBookmarksGateway;
    }

    @NonNull
    public ImageCache getImageCache(int cacheType) {
        return mImageCacheManager.getCache(cacheType);
    }

    @NonNull
    public ImageCacheManager getImageCacheManager() {
        return mImageCacheManager;
    }

    @NonNull
    public ImageRenderQueue getImageRenderQueue() {
        return mImageRenderQueue;
    }

    /**
     * Looks up by the identifier from insertNewPresentationInfo, not by issue ID despite the
     * parameter name; logs an error and returns null when nothing is registered.
     */
    public IssuePresentationInfo getPresentationInfo(@NonNull String issueID) {
        IssuePresentationInfo presentationInfo = mIssuePresentationInfoMap.get(issueID);
        if (presentationInfo == null) {
            Log.error("No IssuePresentationInfo for identifier '" + issueID + "'.");
        }
        return presentationInfo;
    }

    @NonNull
    public RuleEngine getRuleEngine() {
        return mRuleEngine;
    }

    @NonNull
    public String insertNewPresentationInfo(@NonNull IssuePresentationInfo presentationInfo) {
        // Rejecting infos that already have an identifier keeps each info from being registered
        // twice under different keys.
        if (presentationInfo.getIdentifier() != null) {
            throw new IllegalArgumentException("Presentation info already has identifier");
        }

        String identifier = UUID.randomUUID().toString();
        presentationInfo.setIdentifier(identifier);
        // Every registered presentation gets an AdInventoryEventLogger appended to its client
        // listeners, after any added earlier.
        presentationInfo.addAnalyticsListener(new AdInventoryEventLogger(presentationInfo.getIssue(), mAdManager));
        mIssuePresentationInfoMap.put(identifier, presentationInfo);
        return identifier;
    }

    /**
     * Loads the metadata of an issue asynchronously.
     *
     * @param issueID  the ID of the issue whose metadata to load
     * @param basePath the base path where the issue resides
     * @param listener the listener to call on the main thread when done
     */
    @Deprecated
    public void loadIssueMeta(@NonNull final String issueID, @NonNull final File basePath, @NonNull final IssueMetaAdditionListener listener) {
        // Returns at once; loading happens on the file-system executor and the listener is called
        // later on the main thread.
        mFileSystemExecutor.execute(() -> loadIssueMetaInBackground(issueID, basePath, listener));
    }

    /**
     * Runs on the executor thread, so the metadata read blocks that thread and not the UI;
     * loadMetadata returns null on success and the exception otherwise.
     */
    private void loadIssueMetaInBackground(String issueID, File basePath, IssueMetaAdditionListener listener) {
        final IssueMeta issueMeta = new IssueMeta(issueID, basePath, mAdManager, mFactory, mFileSystemExecutor);
        final Exception exceptionCode = issueMeta.loadMetadata();

        // Report the result on the main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        // A new main-looper Handler is made per load, so the result always reaches the listener on
        // the UI thread whatever thread ran the load.
        handler.post(() -> deliverIssueMeta(exceptionCode, listener, issueMeta, basePath, issueID));
    }

    private void deliverIssueMeta(Exception exceptionCode, IssueMetaAdditionListener listener, IssueMeta issueMeta, File basePath, String issueID) {
        Assertions.assertMainThread();
        // On failure the issue meta is cancelled, marked for deletion and invalidated before the
        // listener runs, so the listener only gets the ID, path and exception, never the failed
        // object.
        if (exceptionCode == null) {
            listener.onLoadedIssueMeta(this, issueMeta, basePath);
        } else {
            issueMeta.cancel();
            issueMeta.willBeDeleted();
            issueMeta.invalidate();
            listener.onFailedLoadingIssueMeta(this, issueID, basePath, exceptionCode);
        }
    }

    public void loadLibraryIssue(@NonNull String issueID, @NonNull File basePath, @NonNull LibraryIssueAdditionListener listener) {
        // Runs loadLibraryIssueInBackground() on the file-system executor.
        mFileSystemExecutor.execute(() -> loadLibraryIssueInBackground(issueID, basePath, listener));
    }

    /**
     * Lifecycle and issue are built and loaded off the main thread, with the two flags read at
     * this moment; the lifecycle is registered with the rule engine only in the posted block,
     * before either callback runs.
     */
    private void loadLibraryIssueInBackground(String issueID, File basePath, LibraryIssueAdditionListener listener) {
        final IssueRenderingLifecycle lifecycle = IssueRenderingLifecycle.create(issueID);
        final LibraryIssue libraryIssue = new LibraryIssue(issueID, basePath, mAdManager, mFactory, mFileSystemExecutor, lifecycle, mDisablePreplacedAds, mEnableCrosswords);
        final Exception exceptionCode = libraryIssue.loadMetadata();

        // Report the result on the main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            Assertions.assertMainThread();
            if (lifecycle != null) {
                mRuleEngine.addRenderingLifecycleListener(lifecycle);
            }
            if (exceptionCode == null) {
                listener.onLoadedLibraryIssue(this, libraryIssue, basePath);
            } else {
                // Same teardown order as for IssueMeta: cancel, mark for deletion, invalidate, and
                // only then report the failure.
                libraryIssue.cancel();
                libraryIssue.willBeDeleted();
                libraryIssue.invalidate();
                listener.onFailedLoadingLibraryIssue(this, issueID, basePath, exceptionCode);
            }
        });
    }

    public void setBookmarksGateway(@NonNull final BookmarksGateway gateway) {
        mBookmarksGateway = gateway;
    }

    /**
     * Read when each LibraryIssue is constructed, so it affects only issues created or loaded
     * after this call.
     */
    public void setDisablePreplacedAds(boolean disablePreplacedAds) {
        mDisablePreplacedAds = disablePreplacedAds;
    }

    public void setEnableCrosswords(boolean enableCrosswords) {
        mEnableCrosswords = enableCrosswords;
    }

    // Entry points used by the synthetic lambda classes.
    public static void $r8$lambda$bJNWOvp2z9fjvAixyYO_QSMfirE(Maggio maggio, String issueID, File basePath, IssueMetaAdditionListener listener) {
        // Called from tag 5 of Maggio$$ExternalSyntheticLambda0 and does the same work as the
        // lambda in loadIssueMeta.
        maggio.loadIssueMetaInBackground(issueID, basePath, listener);
    }

    public static void $r8$lambda$oV4hhrD6N3Z3hILDiYvObVpBKfw(Maggio maggio, Exception exceptionCode, IssueMetaAdditionListener listener, IssueMeta issueMeta, File basePath, String issueID) {
        // Called from tag 0 of Maggio$$ExternalSyntheticLambda1, the main-thread delivery step of
        // the issue meta load.
        maggio.deliverIssueMeta(exceptionCode, listener, issueMeta, basePath, issueID);
    }

    public static void $r8$lambda$x8sN8T0YTgzAWlm5EbrWyy2igRM(Maggio maggio, String issueID, File basePath, LibraryIssueAdditionListener listener) {
        // Called from tag 0 of Maggio$$ExternalSyntheticLambda0, the background step of
        // loadLibraryIssue.
        maggio.loadLibraryIssueInBackground(issueID, basePath, listener);
    }
}
