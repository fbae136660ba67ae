/*
 * Hosts the library screen and routes every way of opening an issue. onCreate builds the profile,
 * bookmarks, window colors, the paywall HTTP server and the purchase and paywall presenters, then
 * waits for a ConfigSelector spec before building the LibraryViewController and
 * NavigationCoordinator. Grid taps, bookmarks, notification intents and editorial picks all go
 * through openIssue, which checks access and then either queues a retry, shows a detail or sign-in
 * screen, or hands off to downloadOrOpenIssue and IssueDownloader. IssueDownloader reports back
 * through onIssueReady, which launches the reader only for the issue recorded as opening. Purchase
 * and sign-in results come back through onActivityResult and start syncs, and a local broadcast
 * receiver, registered only while the activity is resumed, follows sync start and end so that a
 * purchased issue opens once access is granted.
 */
package fi.selbenix.maggio.library.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ctinsider.newsapp.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import fi.selbenix.common.CommonIntentLauncher;
import fi.selbenix.common.ExecutorPool;
import fi.selbenix.common.Log;
import fi.selbenix.common.analytics.Event;
import fi.selbenix.common.privacypolicy.CmpPresentationHelperHolder;
import fi.selbenix.common.privacypolicy.PrivacyPolicyPresenterInterface;
import fi.selbenix.common.utils.AndroidVersionUtils;
import fi.selbenix.editions.internal.ads.AdManagerHolder;
import fi.selbenix.editions.internal.catalog.CatalogEntry;
import fi.selbenix.editions.internal.catalog.IssueCatalog;
import fi.selbenix.editions.internal.catalog.IssueCatalogHolder;
import fi.selbenix.editions.internal.catalog.MaggioIssue;
import fi.selbenix.editions.internal.entitlements.DistEntitlementsProvider;
import fi.selbenix.editions.internal.entitlements.DistEntitlementsProviderHolder;
import fi.selbenix.editions.internal.entitlements.IssueAccess;
import fi.selbenix.editions.internal.entitlements.IssueAccessInformationProvider;
import fi.selbenix.editions.internal.io.AppdataNetworkingHolder;
import fi.selbenix.editions.internal.model.AlertConfiguration;
import fi.selbenix.editions.internal.service.IssueDownloader;
import fi.selbenix.editions.internal.service.LibrarySync;
import fi.selbenix.editions.internal.service.LibrarySyncHolder;
import fi.selbenix.editions.internal.util.LocaleContext;
import fi.selbenix.editions.internal.util.LocaleContextHolder;
import fi.selbenix.maggio.library.ActivityRestorationKt;
import fi.selbenix.maggio.library.Librarian;
import fi.selbenix.maggio.library.LibraryDeployment;
import fi.selbenix.maggio.library.UserProfile;
import fi.selbenix.maggio.library.ads.AdViewProviderRegistry;
import fi.selbenix.maggio.library.ads.AdViewProviderRegistryHolder;
import fi.selbenix.maggio.library.analytics.IssueAnalyticsInformation;
import fi.selbenix.maggio.library.analytics.IssueEventDecorator;
import fi.selbenix.maggio.library.billing.ProductDetailActivity;
import fi.selbenix.maggio.library.billing.PurchaseManager;
import fi.selbenix.maggio.library.billing.PurchaseManagerProvider;
import fi.selbenix.maggio.library.billing.operations.AutomaticIapRestorer;
import fi.selbenix.maggio.library.billing.operations.IapRestorerHolder;
import fi.selbenix.maggio.library.bookmarks.BookmarksProvider;
import fi.selbenix.maggio.library.bookmarks.BookmarksProviderHolder;
import fi.selbenix.maggio.library.catalog.MaggioIssueUriProvider;
import fi.selbenix.maggio.library.editorialpicks.EditorialPick;
import fi.selbenix.maggio.library.entitlements.MultiEntitlementsProviderHolder;
import fi.selbenix.maggio.library.event.LibraryAnalytics;
import fi.selbenix.maggio.library.io.AuthorizationTokenRefresher;
import fi.selbenix.maggio.library.io.model.AppConfig;
import fi.selbenix.maggio.library.model.TabConfiguration;
import fi.selbenix.maggio.library.model.TabGroupConfig;
import fi.selbenix.maggio.library.n3k.ConfigSelector;
import fi.selbenix.maggio.library.n3k.ConfigSelectorHolder;
import fi.selbenix.maggio.library.news.NewsArticleHttpServer;
import fi.selbenix.maggio.library.news.NewsArticleOpener;
import fi.selbenix.maggio.library.news.NewsArticleOpenerController;
import fi.selbenix.maggio.library.news.NewsFeedProviderFactoryHolder;
import fi.selbenix.maggio.library.news.PushNewsArticleProvider;
import fi.selbenix.maggio.library.news.remote.NewsRemoteArticlePresenter;
import fi.selbenix.maggio.library.notifications.IntentChecker;
import fi.selbenix.maggio.library.notifications.NotificationsManager;
import fi.selbenix.maggio.library.notifications.NotificationsManagerHolder;
import fi.selbenix.maggio.library.paywall.AssetPackHtmlProvider;
import fi.selbenix.maggio.library.paywall.NewsPaywall;
import fi.selbenix.maggio.library.paywall.NewsPaywallHolder;
import fi.selbenix.maggio.library.paywall.PaywallIapContext;
import fi.selbenix.maggio.library.paywall.PaywallViewPresenterHolder;
import fi.selbenix.maggio.library.paywall.PurchaseFlowInteractor;
import fi.selbenix.maggio.library.paywall.PurchaseFlowViewPresenter;
import fi.selbenix.maggio.library.paywall.WelcomeViewPresenter;
import fi.selbenix.maggio.library.preview.ui.AccountPickerActivity;
import fi.selbenix.maggio.library.reviews.ReviewPromptManager;
import fi.selbenix.maggio.library.ui.config.BottomTabBarConfiguration;
import fi.selbenix.maggio.library.ui.config.ColorConfiguration;
import fi.selbenix.maggio.library.ui.config.UiConfiguration;
import fi.selbenix.maggio.reader.Maggio;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;

import kotlin.jvm.functions.Function0;

/**
 * Implements the sign-in, issue, springboard, download, app-config and sync callbacks, so other
 * components report back to this activity directly.
 */
public class LibraryActivity extends OrientationControlActivity implements SignInCallbacks, IssueCallbacks, SpringboardCallbacks, IssueDownloader.DownloadCallbacks, UserProfile.AppConfigListener, IssueSync {
	private static final String KEY_SELECTED_ISSUE       = "selectedIssue";
	/**
	 * Used for two waits: retrying an issue open while a sync is in progress, and finishing after
	 * a cancelled preview sign-in.
	 */
	private static final long   WAIT_SYNC_COMPLETE_MILLIS = 500;

	private final LocaleContext mLocaleContext;

	/**
	 * Receives the delayed MSG_OPEN_ISSUE messages queued by openIssue. onPause removes them, so a
	 * delayed open never fires while the activity is paused.
	 */
	private Handler mHandler = new LibraryActivityHandler(this);

	private NavigationCoordinatorHolder mNavigationCoordinatorHolder;
	/**
	 * Assigned only inside the spec subscription in onCreate, so it is null until the first spec
	 * arrives. Every method that uses it checks for null first.
	 */
	private NavigationCoordinator       mNavigationCoordinator;

	private final NewsPaywallHolder         mNewsPaywallHolder       = NewsPaywallHolder.INSTANCE;
	private final AssetPackHtmlProvider     mNewsPaywallHtmlProvider = AssetPackHtmlProvider.INSTANCE;
	private       NewsArticleHttpServer     mPaywallHttpServer;
	private       PurchaseManager           mPurchaseManager;
	private final PurchaseManagerProvider mProductDetailManagerProvider;
	@Nullable
	private       AutomaticIapRestorer      mAutomaticIapRestorer;
	@Nullable
	private       SubscriptionRestoreUiNotifier mSubscriptionRestoreUiNotifier = null;

	private LocalBroadcastManager mBroadcastManager;
	/**
	 * mSelectedIssue is the issue the user last picked, and downloadOrOpenIssue clears it once
	 * used. mOpeningIssue is the only issue whose onIssueReady may launch the reader.
	 * mIssueWaitingForPurchase is an issue bought in the detail view, opened after a sync grants
	 * access to it.
	 */
	private CatalogEntry          mSelectedIssue, mOpeningIssue, mIssueWaitingForPurchase;
	private UserProfile mUserProfile;
	private AuthorizationTokenRefresher mAuthorizationTokenRefresher;

	/**
	 * Set when the reader is launched and cleared in the next onResume. While it is set,
	 * onIssueReady refuses a second launch.
	 */
	private boolean mOpening;
	/**
	 * Set when a preview sign-in is cancelled, so that onResume does not start sign-in again while
	 * the delayed finish is still pending.
	 */
	private boolean mIsFinishing;

	private PushNewsArticleProvider mNewsArticleProvider;
	private CompositeDisposable mDisposeBag = new CompositeDisposable();
	/**
	 * Replays the latest LibraryViewController to new subscribers. goToTab, showIssue and
	 * showAndOpenIssue take its first element, so a request made before the controller exists runs
	 * as soon as one is published.
	 */
	private BehaviorSubject<LibraryViewController> libraryViewControllerBehaviorSubject;

	private UiConfiguration mUiConfiguration;

	@Nullable
	private FragmentPresenter mFragmentPresenter;

	@Nullable
	private IssueAccessInformationProvider mIssueAccessProvider;

	/**
	 * Used to track whether we're in the process of a sync hint here, in the UI
	 */
	private boolean mIsInSyncHint;

	@Nullable
	private RemoteDataUpdatingIndicatorController mRemoteDataUpdatingIndicatorController = null;

	@NonNull private ScreenTracker mScreenTracker = ScreenTrackerHolder.INSTANCE.getScreenTracker();

	private final NotificationsManager mNotificationsManager;
	private NewsArticleOpenerController newsArticleOpenerController;
	private final LibrarySync mLibrarySync;
	private IssueCatalog mIssueCatalog;
	private DistEntitlementsProvider mDistEntitlementsProvider;

	/**
	 * Registered in onResume and unregistered in onPause, so broadcasts sent while the activity is
	 * paused are missed; for that reason onResume resets mIsInSyncHint itself.
	 */
	private BroadcastReceiver mLocalBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("fi.selbenix.maggio.library.intent.action.ISSUE_OPEN_FAILED".equals(action)) {
				String message = intent.getStringExtra("fi.selbenix.maggio.library.intent.extra.MESSAGE");
				if (message == null) {
					return;
				}
				Toast.makeText(LibraryActivity.this, message, Toast.LENGTH_LONG).show();
			} else if ("fi.selbenix.maggio.library.intent.action.SYNC_START".equals(action)) {
				mIsInSyncHint = true;
			} else if ("fi.selbenix.maggio.library.intent.action.SYNC_END".equals(action)) {
				mIsInSyncHint = false;
				// A missing SYNC_TYPE defaults to 0 and a missing success flag to false. Only type
				// 300 leads on to issue handling; any other sync type just clears the hint flag.
				int syncType = intent.getIntExtra("fi.selbenix.maggio.library.intent.extra.SYNC_TYPE", 0);
				boolean isSuccessful = intent.getBooleanExtra("fi.selbenix.maggio.library.intent.extra.SYNC_SUCCESS", false);
				if (syncType == 300) {
					// Runs even when the sync failed, because onIssuesSyncCompleted checks access
					// on its own before opening anything.
					onIssuesSyncCompleted();
					if (isSuccessful) { //Wait for updated alert
						showIssuesJsonAlertIfNeeded(mUserProfile);
					}
				}
			}
		}

	};

	/**
	 * Reads the shared singletons from their holders when the activity is constructed, before
	 * onCreate, so these fields are already set when any lifecycle method runs.
	 */
	public LibraryActivity() {
		mNavigationCoordinatorHolder = NavigationCoordinatorHolder.INSTANCE;
		mLocaleContext = LocaleContextHolder.INSTANCE.getLocaleContext();
		mProductDetailManagerProvider = PurchaseManagerProvider.INSTANCE;
		mNotificationsManager = NotificationsManagerHolder.INSTANCE.getNotificationsManager();
		libraryViewControllerBehaviorSubject = BehaviorSubject.create();
		mLibrarySync = LibrarySyncHolder.INSTANCE.librarySync();
		mIssueCatalog = IssueCatalogHolder.INSTANCE.getIssueCatalog();
		mDistEntitlementsProvider = DistEntitlementsProviderHolder.INSTANCE.getDistEntitlementsProvider();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Passes null to super.onCreate, so the fragment manager restores no saved fragments. This
		// matches onSaveInstanceState, which saves nothing.
		ActivityRestorationKt.startLaunchActivityIfNeeded(this, savedInstanceState);
		super.onCreate(null);
		hideActionBar();
		// If the activity is already finishing at this point, the rest of setup is skipped.
		// onDestroy null-checks every object created below, so it still runs correctly in this
		// case.
		if (isFinishing()) {
			return;
		}
		AdViewProviderRegistry adViewProviderRegistry = AdViewProviderRegistryHolder.INSTANCE.getAdViewProviderRegistry();
		if (adViewProviderRegistry != null) {
			adViewProviderRegistry.updateContext(this);
		}

		mUserProfile = UserProfile.newInstance(this);
		mUserProfile.addAppConfigListener(this);
		AppConfig appConfig = mUserProfile.getAppConfig();
		// Computed once here and captured by the restore lambdas below, so a later config change
		// does not affect them.
		boolean maggioEnabled = appConfig != null && appConfig.isMaggioEnabled();

		mBroadcastManager = LocalBroadcastManager.getInstance(this);

		// Must be created before configureBookmarks, which returns early when no token refresher
		// exists. The identifier supplier is read lazily, each time the refresher asks for it.
		mAuthorizationTokenRefresher = new AuthorizationTokenRefresher(AppdataNetworkingHolder.INSTANCE.getAppdataNetworking(), mUserProfile, () -> Librarian.getAuthorizationIdentifier(this));

		setContentView(R.layout.m_activity_library);
		SwipeRefreshLayout swipeToRefresh = findViewById(R.id.m_remote_data_loading_indicator);
		mRemoteDataUpdatingIndicatorController = new RemoteDataUpdatingIndicatorController(swipeToRefresh, this);

		configureBookmarks();
		configureUI();

		ViewGroup modalFragmentContainer = (ViewGroup) findViewById(R.id.m_library_fragment_container);
		// The same presenter shows modal fragments in the container and is registered as the
		// consent-management presentation helper.
		FragmentPresenter fragmentPresenter = mFragmentPresenter = new FragmentPresenter(R.id.m_library_fragment_container, modalFragmentContainer, getSupportFragmentManager());
		CmpPresentationHelperHolder.INSTANCE.setPresentationHelper(fragmentPresenter);

		PrivacyPolicyPresenterInterface privacyPolicyPresenter = PrivacyPolicyPresenterFactory.INSTANCE.privacyPolicyPresenter(mFragmentPresenter, appConfig);
		NewsPaywall newsPaywall = mNewsPaywallHolder.getPaywall();

		boolean iapEnabled = mUserProfile.isIapEnabled();
		// Created before the paywall block because the lambdas in that block read
		// mAutomaticIapRestorer when they run, not when they are created.
		mAutomaticIapRestorer = new AutomaticIapRestorer(iapEnabled, this);
		mSubscriptionRestoreUiNotifier = new SubscriptionRestoreUiNotifier(this, mAutomaticIapRestorer);

		final WelcomeViewPresenter welcomeViewPresenter;
		final PurchaseFlowViewPresenter purchaseFlowViewPresenter;
		final PurchaseFlowViewPresenter editionsPaywallFlowViewPresenter;
		// The paywall objects are built only when both a paywall and configured HTML exist.
		// Otherwise the IAP restorer holder is configured with the paywall flag false, and all
		// three presenters are null.
		if (newsPaywall != null && mNewsPaywallHtmlProvider.isConfigured()) {

			Function0<File> mraidFileProvider = () -> NewsFeedProviderFactoryHolder.INSTANCE.getFactory().getMraidFileProvider().invoke();
			// The server serves the paywall HTML pages and is stopped in onDestroy.
			mPaywallHttpServer = new NewsArticleHttpServer(null, mraidFileProvider, Executors.newSingleThreadScheduledExecutor(), ExecutorPool.INSTANCE.getCpuExecutor(), 0);
			mPaywallHttpServer.start();

			// The first function returns true when no restorer exists or when the restorer is not
			// currently restoring paywall purchases automatically; otherwise it returns false.
			PaywallIapContext paywallIapContext = new PaywallIapContext(() -> {
				AutomaticIapRestorer autoRestorer = mAutomaticIapRestorer;
				return autoRestorer == null || !autoRestorer.getRestoringPaywallPurchasesAutomatically();
			}, (descriptionsOfSubscriptionsToBeRestored, waitForGracePeriod) -> {
				SubscriptionRestoreUiNotifier notifier = mSubscriptionRestoreUiNotifier;
				if (notifier != null) {
					notifier.notifyUserIfNeeded(descriptionsOfSubscriptionsToBeRestored, waitForGracePeriod);
				}
				return null;
			});

			// When purchases are restored, the restorer receives them (if it still exists) and the
			// IAP restorer holder is configured with the paywall flag true and the same purchases.
			mPurchaseManager = mProductDetailManagerProvider.productDetailManager(this, paywallIapContext, (restoredPurchases) -> {
				AutomaticIapRestorer autoRestorer = mAutomaticIapRestorer;
				if (autoRestorer != null) {
					autoRestorer.restorePaywallPurchases(restoredPurchases);
				}
				IapRestorerHolder.INSTANCE.configure(maggioEnabled, true, restoredPurchases, () -> this);
			});

			if (mNewsPaywallHtmlProvider.getWelcomeScreenFile() != null) {
				welcomeViewPresenter = new WelcomeViewPresenter(mPaywallHttpServer, mNewsPaywallHtmlProvider, modalFragmentContainer, AndroidVersionUtils.legacyPreferences(this), mPurchaseManager, paywallIapContext, newsPaywall);
			} else {
				welcomeViewPresenter = null;
			}

			// The callback clears itself in onRestoredPurchasesCallback, so the welcome view is
			// notified at most once.
			paywallIapContext.setRestoredActiveSubscriptionCallback(() -> {
				onRestoredPurchasesCallback(welcomeViewPresenter, paywallIapContext);
				return null;
			});

			File signInScreenFile = mNewsPaywallHtmlProvider.getSignInScreenFile();
			if (signInScreenFile != null) {
				purchaseFlowViewPresenter = new PurchaseFlowViewPresenter(mPaywallHttpServer, mNewsPaywallHtmlProvider, signInScreenFile, modalFragmentContainer, newsPaywall, paywallIapContext, () -> {
					// The access string is read each time the presenter asks for it, so it
					// reflects the entitlements at that moment.
					return issueAccessProvider().accessToEverything().getStringValue();
				}, "");
				purchaseFlowViewPresenter.setListener(new PurchaseFlowInteractor(purchaseFlowViewPresenter, mPurchaseManager, paywallIapContext, null));
			} else {
				purchaseFlowViewPresenter = null;
			}

			File paywallScreenFile = mNewsPaywallHtmlProvider.getPaywallScreenFile();
			// The editions paywall presenter is built only when the app config has an editions
			// issue metadata URL and a paywall screen file also exists.
			if (appConfig != null && appConfig.getEditionsIssueMetadataUrl() != null && paywallScreenFile != null) {
				editionsPaywallFlowViewPresenter = new PurchaseFlowViewPresenter(mPaywallHttpServer, mNewsPaywallHtmlProvider, paywallScreenFile, modalFragmentContainer, newsPaywall, paywallIapContext, () -> {
					return IssueAccess.UNKNOWN.getStringValue();
				}, "");
				editionsPaywallFlowViewPresenter.setListener(new PurchaseFlowInteractor(editionsPaywallFlowViewPresenter, mPurchaseManager, paywallIapContext, null));

			} else {
				editionsPaywallFlowViewPresenter = null;
			}

		} else {
			IapRestorerHolder.INSTANCE.configure(maggioEnabled, false, null, () -> this);
			welcomeViewPresenter = null;
			purchaseFlowViewPresenter = null;
			editionsPaywallFlowViewPresenter = null;
		}

		if (LibraryDeployment.isPreview()) {
			ActionBar actionBar = getActionBar();
			if (actionBar != null) {
				actionBar.setDisplayShowTitleEnabled(false);
				actionBar.setDisplayShowHomeEnabled(false);
			}
		}

		ReviewPromptManager reviewPromptManager = ReviewPromptManager.Companion.getConfiguredInstance();
		if (reviewPromptManager != null) {
			reviewPromptManager.opportunityToDisplayPrompt(this);
		}

		PaywallViewPresenterHolder.INSTANCE.setPaywallViewPresenter(mNavigationCoordinator);

		EntitlementsAlertsCoordinatorHolder.INSTANCE.getEntitlementsAlertsCoordinator().setContext(this);

		// Missing tab groups stay null, while missing tab configurations become an empty list.
		// LibraryViewController therefore receives a null group list but never a null tab list.
		List<TabGroupConfig> tabGroups = null;
		if (appConfig != null && appConfig.tabGroups != null) {
			tabGroups = Arrays.asList(appConfig.tabGroups);
		}
		List<TabGroupConfig> mainTabGroups = tabGroups;
		List<TabConfiguration> tabConfigurationList;
		if (appConfig != null && appConfig.tabConfigurations != null) {
			tabConfigurationList = Arrays.asList(appConfig.tabConfigurations);
		} else {
			tabConfigurationList = new ArrayList<>();
		}

		// The provider is built only from the filtered tab configurations. When there are none it
		// stays null, and IntentChecker receives null.
		TabConfiguration[] tabConfigurations = mUserProfile.getTabConfigurationsFilteredWithTabGroups();
		if (tabConfigurations != null) {
			mNewsArticleProvider = new PushNewsArticleProvider(tabConfigurations);
		}

		if (appConfig != null && appConfig.newsConfig != null) {
			newsArticleOpenerController = new NewsArticleOpenerController(this, this, appConfig.newsConfig.getUniversalLinkParserJs(), mUserProfile);
			NewsArticleOpener.Companion.setFactory(newsArticleOpenerController);
		}

		// Runs after mNewsArticleProvider is set, because that provider is passed in. It runs
		// before any LibraryViewController exists, so the tab and issue requests it makes wait on
		// the subject.
		checkForNotificationIntent(appConfig);

		// For each spec emission a new LibraryViewController and NavigationCoordinator are built
		// and published. Haptic feedback is on only when the selection is a Spec whose
		// specification is enabled; errors are only logged.
		Disposable disposable = ConfigSelectorHolder.INSTANCE.getSpecObservable().subscribe((spec) -> {
			boolean enableHapticFeedback = false;
			if (spec instanceof ConfigSelector.Selection.Spec) {
				ConfigSelector.Selection.Spec result = (ConfigSelector.Selection.Spec) spec;
				enableHapticFeedback = result.getSpecification().getEnable();
			}
			FragmentManager fe = getSupportFragmentManager();
			BottomNavigationView bottomBar = findViewById(R.id.m_bottom_navigation_bar);
			BottomTabBarConfiguration bottomTabBarConfiguration;
			if (appConfig == null || appConfig.bottomTabBarConfiguration == null) {
				bottomTabBarConfiguration = BottomTabBarConfiguration.Companion.defaultConfig();
			} else {
				bottomTabBarConfiguration = appConfig.bottomTabBarConfiguration;
			}

			boolean fMaggioEnabled = (appConfig != null) && appConfig.isMaggioEnabled();

			LibraryViewController libraryViewController = new LibraryViewController(this, fe, bottomBar, bottomTabBarConfiguration, tabConfigurationList, mainTabGroups, fMaggioEnabled, enableHapticFeedback);

			libraryViewControllerBehaviorSubject.onNext(libraryViewController);

			mNavigationCoordinator = new NavigationCoordinator(privacyPolicyPresenter, welcomeViewPresenter, purchaseFlowViewPresenter, editionsPaywallFlowViewPresenter, mFragmentPresenter);
			mNavigationCoordinatorHolder.setNavigationCoordinator(mNavigationCoordinator);

			// The first spec is when the coordinator first exists, so the privacy policy and
			// welcome views are shown here and again on each later resume.
			showInitialViewsFromNavigation();
		}, Log::error);

		mDisposeBag.add(disposable);
	}

	/**
	 * Returns until the coordinator exists. The welcome view is requested only from the
	 * privacy-policy callback, so it never appears before that step finishes.
	 */
	private void showInitialViewsFromNavigation() {
		NavigationCoordinator navigationCoordinator = mNavigationCoordinator;
		if (navigationCoordinator == null) {
			return;
		}
		navigationCoordinator.showModalPrivacyPolicyFragmentIfNeeded(() -> {
			mNavigationCoordinator.showModalWelcomeViewIfNeeded(() -> null);
			return null;
		});
	}

	/**
	 * Also called from onAppConfigUpdated, so the status bar and background colors follow a new
	 * configuration.
	 */
	private void configureUI() {
		mUiConfiguration = mUserProfile.getUIConfiguration();
		ColorConfiguration colorConfig = mUiConfiguration.getColorsConfiguration();
		Window window = getWindow();
		window.setStatusBarColor(colorConfig.getColorPrimaryDark());
		window.setBackgroundDrawable(new ColorDrawable(colorConfig.getLibraryBackgroundColor()));
	}

	/**
	 * Each missing piece (config, bookmarks section, URL, valid URL, token refresher) makes the
	 * method return silently. A malformed URL only prints a stack trace. Because
	 * onAppConfigUpdated calls this again, the provider is reconfigured and refreshed after every
	 * config update.
	 */
	private void configureBookmarks() {

		if (mUserProfile == null || mUserProfile.getAppConfig() == null) {
			return;
		}

		if (mUserProfile.getAppConfig().bookmarksConfiguration == null) {
			return;
		}

		String bookmarksUrlString = mUserProfile.getAppConfig().bookmarksConfiguration.getUrl();

		if (bookmarksUrlString == null) {
			return;
		}

		URL bookmarksUrl = null;
		try {
			bookmarksUrl = new URL(bookmarksUrlString);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		if (bookmarksUrl == null) {
			return;
		}

		if (mAuthorizationTokenRefresher == null) {
			return;
		}

		BookmarksProviderHolder.INSTANCE.configure(bookmarksUrl, AppdataNetworkingHolder.INSTANCE.getAppdataNetworking(), AndroidVersionUtils.legacyPreferences(this), mUserProfile, mAuthorizationTokenRefresher);
		// The reader marks and sets its bookmarks through the same provider.
		if (!Maggio.isInstanceConfigured()) {
			// Maggio is configured only on first use. The bookmarks gateway, however, is reset on
			// every call, so it always points at the provider configured just above.
			Maggio.configureInstance(AdManagerHolder.INSTANCE.adManager(), getWindowManager().getDefaultDisplay(), getApplicationContext());
		}
		Maggio.getInstance().setBookmarksGateway(BookmarksProviderHolder.INSTANCE.bookmarksProvider());
		refreshBookmarks();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.verbose("onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * A remote-article presenter is built only when the news config includes remote articles. The
	 * intent's bookmark, issue and tab results go to onBookmarkSelected, showIssue and goToTab.
	 */
	private void checkForNotificationIntent(@Nullable AppConfig appConfig) {
		NewsRemoteArticlePresenter newsRemoteArticlePresenter = null;
		if (appConfig != null && appConfig.newsConfig != null && appConfig.newsConfig.getRemoteArticlesConfig() != null) {
			newsRemoteArticlePresenter = new NewsRemoteArticlePresenter(appConfig.newsConfig.getRemoteArticlesConfig());
		}
		new IntentChecker(this,
				mNewsArticleProvider,
				mUserProfile,
				mLocaleContext,
				mNotificationsManager,
				appConfig,
				(issue, pageIndex) -> {
					onBookmarkSelected(issue.getGuid(), pageIndex);
					return null;
				}, (issue) -> {
					showIssue(issue);
					return null;
				}, (bookmarkType) -> {
					goToTab(bookmarkType);
					return null;
				},
				issueAccessProvider(),
				newsRemoteArticlePresenter)
				.checkIntent(getIntent());
	}

	/**
	 * The result comes back to onActivityResult under request code 4328. All catalog fields the
	 * detail screen shows are passed as extras.
	 */
	private void showDetailView(@NonNull CatalogEntry entry) {
		final Intent intent = new Intent(Intent.ACTION_VIEW, MaggioIssueUriProvider.INSTANCE.uriForIssue(entry), this, ProductDetailActivity.class);
		intent.putExtra("single_product_id", entry.getSingleProductIdentifier());
		intent.putExtra("bundle_product", entry.getBundleProductIdentifier());
		intent.putExtra("subscription_product_ids", entry.getSubscriptionProductIdentifiers());
		intent.putExtra("purchases_description", entry.getPurchasesDescription());
		intent.putExtra("product_name", entry.getProductName());
		intent.putExtra("name", entry.getName());
		intent.putExtra("cover_image_url", entry.getCoverImageUrl());
		intent.putExtra("cover_image_size", entry.getCoverImageSize());
		intent.putExtra("description", entry.getDescription());

		boolean loginIsEnabled = mUserProfile.isUserLoginEnabled() && mUserProfile.hasLoginViewConfiguration();
		// Despite its name, loggedIn is true when the user is not authenticated. For example, with
		// login enabled and configured and no sign-in, display_login is true; once the user is
		// signed in it is false.
		boolean loggedIn   = !mUserProfile.isAuthenticated();
		boolean displayLogin = loginIsEnabled && loggedIn;
		intent.putExtra("display_login", displayLogin);
		startActivityForResult(intent, 4328);
		mScreenTracker.currentScreenChanged("ShowDetail");
	}

	/**
	 * IAP takes priority over sign-in. When neither applies (no IAP products and login unavailable
	 * or already done), nothing is shown.
	 */
	private void showDetailViewOrSignIn(CatalogEntry issue) {
		if (mUserProfile == null) {
			return;
		}

		if (mUserProfile.isIapEnabled() && issue.getContainsIapProducts()) {
			showDetailView(issue);
		} else if (mUserProfile.isUserLoginEnabled() && mUserProfile.hasLoginViewConfiguration() && !mUserProfile.isAuthenticated()) {
			onSignIn(issue);
		}
	}

	/**
	 * Request code 1 is sign-in and 4328 is the product detail screen; any other code is passed to
	 * the superclass.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		final boolean preview = LibraryDeployment.isPreview();
		mScreenTracker.currentScreenChanged("ReturnToFrontSection");
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) { //sign in successful
				// In preview mode a successful sign-in leads to the account picker and this
				// activity closes. Otherwise the issue that triggered sign-in is opened.
				if (preview) {
					startActivity(new Intent(this, AccountPickerActivity.class));
					finish();
				} else {
					Log.debug("sign-in success for requested uri: " + data);
					if (mSelectedIssue != null) {
						downloadOrOpenIssue(mSelectedIssue);
					}
				}
			} else if (resultCode == RESULT_CANCELED && preview && !mUserProfile.isAuthenticated()) {
				// Finishing is delayed by 500 ms; mIsFinishing stops onResume from launching
				// sign-in again in the meantime.
				mIsFinishing = true;
				mHandler.postDelayed(this::finish, WAIT_SYNC_COMPLETE_MILLIS);
			}
		} else if (requestCode == 4328) {
			if (resultCode == RESULT_OK) {
				// purchase_type 0 means a purchase and 1 a restore; a missing extra gives -1 and
				// only a warning. Only a purchase marks the selected issue as waiting, but a sync
				// runs in both cases.
				int purchaseType = data.getIntExtra("purchase_type", -1);
				showPurchaseToast(purchaseType);
				boolean successfulPurchase = purchaseType == 0;
				if (successfulPurchase) {
					mIssueWaitingForPurchase = mSelectedIssue;
				}
				syncIssuesAfterPurchase(data);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * purchase_details goes to syncIssues, and a missing extra becomes null, which refreshes
	 * entitlements without details.
	 */
	private void syncIssuesAfterPurchase(Intent data) {
		Bundle bundle = new Bundle();
		bundle.putParcelable(KEY_SELECTED_ISSUE, data.getData());
		String purchaseDetails = data.getStringExtra("purchase_details");
		bundle.putString("purchase_details", purchaseDetails);
		syncIssues(purchaseDetails);
	}

	private void showPurchaseToast(int purchaseType) {
		int msg;
		switch (purchaseType) {
			case 0:
				msg = R.string.ui_purchase_successful;
				break;
			case 1:
				msg = R.string.ui_restore_successful;
				break;
			default:
				Log.warn("Unknown purchase type.");
				return;
		}
		Toast.makeText(this, mLocaleContext.getString(msg), Toast.LENGTH_LONG).show();
	}

	/**
	 * Called when the profile's app config changes. It reapplies colors and bookmarks, may show
	 * the config alert and updates notification registration.
	 */
	@Override
	public void onAppConfigUpdated() {
		configureUI();
		configureBookmarks();
		showAppConfigAlertIfNeeded(mUserProfile);
		NotificationsManager notificationsManager = mNotificationsManager;
		if (notificationsManager != null) {
			notificationsManager.updateRegistration();
		}
	}

	/**
	 * Nag type 0 shows the alert every time. Otherwise it is shown only when its identifier
	 * differs from the stored one: with "A" stored, alert "A" is skipped and alert "B" is shown,
	 * after which "B" is stored. An alert missing a title or identifier keeps the stored value,
	 * and no alert at all clears it.
	 */
	private void showAppConfigAlertIfNeeded(UserProfile userProfile) {
		AppConfig appConfig = userProfile.getAppConfig();
		if (appConfig == null) {
			return;
		}
		AlertConfiguration alertConfig = appConfig.alertConfiguration;
		String lastAlertIdentifier = userProfile.getLastAlertIdentifier();
		if (alertConfig != null && (alertConfig.title == null || alertConfig.identifier == null)) {
			Log.warn("Alert configuration is missing required information.");
		} else if (alertConfig != null && (alertConfig.getNagType() == 0 ||
				lastAlertIdentifier == null || !alertConfig.identifier.equals(lastAlertIdentifier))) {
			// The identifier is stored only if the dialog actually showed, so a failed show is
			// tried again next time.
			if (showAlert(alertConfig)) {
				userProfile.setLastAlertIdentifier(alertConfig.identifier);
			}
		} else if (alertConfig == null || alertConfig.identifier == null) {
			userProfile.removeLastAlertIdentifier();
		}
	}

	/**
	 * Follows the same rules as the app-config alert, but uses the issues-list alert and its own
	 * stored identifier, so the two alerts never suppress each other.
	 */
	private void showIssuesJsonAlertIfNeeded(UserProfile userProfile) {
		AlertConfiguration alertConfig = userProfile.issuesJsonAlertConfigurationStore.getAlertConfiguration();
		String lastAlertIdentifier = userProfile.getLastIssuesJsonAlertIdentifier();
		if (alertConfig != null && (alertConfig.title == null || alertConfig.identifier == null)) {
			Log.warn("Alert configuration is missing required information.");
		} else if (alertConfig != null && (alertConfig.getNagType() == 0 ||
				lastAlertIdentifier == null || !alertConfig.identifier.equals(lastAlertIdentifier))) {
			if (showAlert(alertConfig)) {
				userProfile.setLastIssuesJsonAlertIdentifier(alertConfig.identifier);
			}
		} else if (alertConfig == null || alertConfig.identifier == null) {
			userProfile.removeLastIssuesJsonAlertIdentifier();
		}
	}

	/**
	 * Each configured button becomes a list item, and tapping item n opens button n's action URL;
	 * an item without a URL only closes the dialog. With no buttons, a single neutral button is
	 * shown instead. Returns false if building or showing the dialog throws.
	 */
	public boolean showAlert(@NonNull AlertConfiguration alertConfig) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		TextView titleTextView = new TextView(this);
		titleTextView.setText(alertConfig.title);
		final int padding = getResources().getDimensionPixelSize(R.dimen.m_activity_horizontal_margin);
		titleTextView.setPadding(padding, padding, padding, padding);
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.m_alert_font_size));
		builder.setCustomTitle(titleTextView);
		AlertConfiguration.Button[] buttons = alertConfig.buttons;
		int numButtons = 0;
		if (buttons != null) {
			numButtons = alertConfig.buttons.length;
		}
		if (numButtons > 0) {
			String[] mButtonTitles = new String[numButtons];
			for (int i = 0; i < numButtons; i++) {
				mButtonTitles[i] = buttons[i].title;
			}
			DialogInterface.OnClickListener onClickListener = (dialogInterface, which) -> {
				String actionUrl = buttons[which].actionUrl;
				if (actionUrl != null) {
					CommonIntentLauncher.openUrl(actionUrl, this);
				}
			};
			builder.setItems(mButtonTitles, onClickListener);
		} else {
			builder.setNeutralButton(mLocaleContext.getString(R.string.ui_neutral_button_title), null);
		}
		try {
			AlertDialog dialog = builder.create();
			dialog.show();
		} catch (Exception e) {
			Log.error(e);
			return false;
		}
		return true;
	}


	/**
	 * Runs on first start and on every return, including after the reader closes. It resets the
	 * opening and sync-hint flags, registers the receiver, then either asks a signed-out preview
	 * user to sign in or syncs content, and finally checks both alerts and the initial views.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (mOpening) {
			mScreenTracker.currentScreenChanged("ClosingIssue");
		}
		if (isFinishing()) {
			return;
		}

		mOpening = false;
		mIsInSyncHint = false;

		IntentFilter filter = new IntentFilter("fi.selbenix.maggio.library.intent.action.ISSUE_OPEN_FAILED");
		filter.addAction("fi.selbenix.maggio.library.intent.action.SYNC_START");
		filter.addAction("fi.selbenix.maggio.library.intent.action.SYNC_END");
		mBroadcastManager.registerReceiver(mLocalBroadcastReceiver, filter);

		boolean preview = LibraryDeployment.isPreview();
		boolean authenticated = mUserProfile.isAuthenticated();
		// A preview build without authentication must sign in first, unless a delayed finish is
		// already pending.
		boolean isLbWithoutAuth = !mIsFinishing && preview && !authenticated;
		if (isLbWithoutAuth) {
			ActivityHelpers.startSignInForResult(this);
			mScreenTracker.currentScreenChanged("PreviewSignIn");
		} else {
			synchronizeContent();
		}

		showAppConfigAlertIfNeeded(mUserProfile);
		showIssuesJsonAlertIfNeeded(mUserProfile);
		showInitialViewsFromNavigation();
	}

	/**
	 * Drops any queued issue open and stops listening for broadcasts, matching the registration in
	 * onResume.
	 */
	@Override
	public void onPause() {
		mHandler.removeMessages(LibraryActivityMessages.MSG_OPEN_ISSUE.getValue());
		mBroadcastManager.unregisterReceiver(mLocalBroadcastReceiver);
		super.onPause();
	}

	/**
	 * Saves nothing, so a recreated activity starts from scratch, consistent with passing null to
	 * super.onCreate.
	 */
	@SuppressLint("MissingSuperCall")
	@Override
	public void onSaveInstanceState(Bundle instanceState) {

	}

	/**
	 * Disposes subscriptions, releases the purchase manager, restorer and HTTP server, and clears
	 * this activity from the holders that were given it, so no shared object keeps a reference to
	 * it.
	 */
	@Override
	public void onDestroy() {
		mDisposeBag.dispose();
		if (mPurchaseManager != null) {
			mPurchaseManager.dispose();
		}

		if (mAutomaticIapRestorer != null) {
			mAutomaticIapRestorer.invalidate();
		}

		AdViewProviderRegistry adViewProviderRegistry = AdViewProviderRegistryHolder.INSTANCE.getAdViewProviderRegistry();
		if (adViewProviderRegistry != null) {
			adViewProviderRegistry.updateContext(null);
		}

		if (mPaywallHttpServer != null) {
			mPaywallHttpServer.stop();
		}

		PaywallViewPresenterHolder.INSTANCE.setPaywallViewPresenter(null);
		EntitlementsAlertsCoordinatorHolder.INSTANCE.getEntitlementsAlertsCoordinator().setContext(null);

		if (libraryViewControllerBehaviorSubject.getValue() != null) {
			libraryViewControllerBehaviorSubject.getValue().onDestroyView();
		}
		super.onDestroy();
	}

	/**
	 * Does nothing when no restorer exists. Otherwise the issue sync and entitlement refresh start
	 * only after the Maggio purchase restore reports back, with its result or null.
	 */
	private void synchronizeContent() {
		if (mAutomaticIapRestorer != null) {
			mAutomaticIapRestorer.restoreMaggioPurchases((purchases) -> {
				if (purchases != null) {
					syncIssues(purchases);
				} else {
					syncIssues(null);
				}
				return null;
			});
		}
	}

	@Override
	public void showLogin() {
		showLogin(null, null);
	}

	/**
	 * The paywall sign-in view is used when the login config asks for it and the coordinator
	 * already exists. Otherwise the sign-in activity starts, carrying the issue's URI when an
	 * issue is given.
	 */
	private void showLogin(@Nullable CatalogEntry catalogEntry, @Nullable Bundle extras) {
		boolean displayPaywallView = false;
		AppConfig appConfig = mUserProfile.getAppConfig();
		if (appConfig != null && appConfig.loginViewConfiguration != null) {
			displayPaywallView = appConfig.loginViewConfiguration.isPaywallSignInConfiguration();
		}

		if (displayPaywallView && mNavigationCoordinator != null) {
			mNavigationCoordinator.showModalSignInView(catalogEntry);
		} else {
			Uri uri = catalogEntry != null ? MaggioIssueUriProvider.INSTANCE.uriForIssue(catalogEntry) : null;
			ActivityHelpers.startSignInForResult(this, uri, extras);
			mScreenTracker.currentScreenChanged("ShowSignIn");
		}
	}

	@Override
	public void onSignIn(CatalogEntry issue) {
		Bundle bundle = new Bundle();
		// Asks the sign-in flow to keep the current page.
		bundle.putBoolean("keep_current_page", true);
		showLogin(issue, bundle);
	}

	@Override
	public void onIssueSelected(CatalogEntry issue, View v, int index) {
		LibraryAnalytics.INSTANCE.write(IssueEventDecorator.decorate(Event.create("Tapped Issue in grid").withAttribute("Tab", index), new IssueAnalyticsInformation(issue)));
		// Clearing mOpeningIssue stops a download started earlier from launching the reader once
		// it becomes ready.
		mSelectedIssue = issue;
		mOpeningIssue = null;
		openIssue(issue);
	}

	@Override
	public void onBookmarkSelected(String issueGuid, int page) {
		showAndOpenIssue(issueGuid, page);
	}

	/**
	 * Static, so the lambda that calls it holds only the presenter and the context. Clearing the
	 * callback makes this run at most once.
	 */
	private static void onRestoredPurchasesCallback(@Nullable WelcomeViewPresenter welcomeViewPresenter, @NonNull PaywallIapContext paywallIapContext) {
		if (welcomeViewPresenter != null) {
			welcomeViewPresenter.notifyOnRestoredPurchases();
		}
		paywallIapContext.setRestoredActiveSubscriptionCallback(null);
	}

	@Override
	public void onSpringboardIssueSelected(String bookmarkType) {
		goToTab(bookmarkType);
	}

	@Override
	public void onSpringboardEditorialPickSelected(@NonNull EditorialPick editorialPick) {
		showAndOpenIssue(editorialPick.getMaggioGuid(), editorialPick.getPageNumber());
	}

	/**
	 * Waits for the first LibraryViewController. If none exists yet, the tab switch runs once one
	 * is published. The switch is posted so that, from onCreate, it runs after the swipers have
	 * resumed and registered. The subscription disposes itself after running.
	 */
	public void goToTab(String bookmarkType) {
		final CompositeDisposable compositeDisposable = new CompositeDisposable();
		compositeDisposable.add(libraryViewControllerBehaviorSubject.firstElement().subscribe((libraryViewController) -> {
			AndroidVersionUtils.mainLooperHandler().post(() -> libraryViewController.showTab(bookmarkType));
			compositeDisposable.dispose();
		}));
	}

	/**
	 * Only moves the library to the issue's product; the empty completion means nothing is opened.
	 */
	private void showIssue(CatalogEntry issue) {
		final CompositeDisposable compositeDisposable = new CompositeDisposable();
		compositeDisposable.add(libraryViewControllerBehaviorSubject.firstElement().subscribe((libraryViewController) -> {
			libraryViewController.showProduct(issue.getProductName(), issue.getUuid(), () -> null);
			compositeDisposable.dispose();
		}));
	}

	/**
	 * UUID.fromString throws IllegalArgumentException for a guid that is not a valid UUID. A guid
	 * missing from the catalog does nothing.
	 */
	private void showAndOpenIssue(String guid, int page) {
		if (mIssueCatalog == null) {
			return;
		}
		MaggioIssue mIssue = mIssueCatalog.issue(UUID.fromString(guid));
		if (mIssue != null) {
			showAndOpenIssue(mIssue, page);
		}
	}

	private void showAndOpenIssue(CatalogEntry issue, int page) {
		final CompositeDisposable compositeDisposable = new CompositeDisposable();
		compositeDisposable.add(libraryViewControllerBehaviorSubject.firstElement().subscribe((libraryViewController) -> {
			// Once the product is shown, the page is stored for the reader, the issue is marked
			// selected, and openIssue proceeds, so the access check still applies.
			libraryViewController.showProduct(issue.getProductName(), issue.getUuid(), () -> {
				storeCurrentPageIndexForIssue(issue.getGuid(), page);
				mSelectedIssue = issue;
				openIssue(issue);
				return null;
			});
			compositeDisposable.dispose();
		}));
	}

	public void openIssue(CatalogEntry issue) {
		// Preview builds skip the access check. Without access, an issue picked during a sync is
		// sent back to the handler as MSG_OPEN_ISSUE after 500 ms instead of showing a purchase or
		// sign-in screen right away.
		if (!LibraryDeployment.isPreview() && !hasAccessToIssue(issue)) {
			if (mIsInSyncHint) {
				Log.verbose("issue not authorized but sync in progress, delaying for a moment...");
				Message message = mHandler.obtainMessage(LibraryActivityMessages.MSG_OPEN_ISSUE.getValue(), issue);
				mHandler.sendMessageDelayed(message, WAIT_SYNC_COMPLETE_MILLIS);
			} else {
				showDetailViewOrSignIn(issue);
			}
		} else {
			downloadOrOpenIssue(issue);
		}
	}

	@Override
	public void onDownloadProcessFinished(UUID uuid, Boolean isCanceled, Throwable error) {

	}

	/**
	 * IssueDownloader calls this when an issue is ready to open. The reader starts only for the
	 * issue in mOpeningIssue, only once per resume and only if the activity is not finishing. The
	 * product tag and spread-selection color go with the intent, and mOpeningIssue is cleared
	 * afterwards.
	 */
	@Override
	public void onIssueReady(UUID uuid, Intent intent) {
		if (intent == null) {
			Log.error("Null intent opening an issue.");
			return;
		}

		if (mOpeningIssue == null || !mOpeningIssue.getUuid().equals(uuid) || mOpening || isFinishing()) {
			Log.debug("uri does not match expected, uri: " + uuid + ", mOeningIssue: " + mOpeningIssue + ", or already opening: " + mOpening + ", or isFinishing(): " + isFinishing());
			return;
		}
		Log.debug("opening reading activity");
		LibraryAnalytics.INSTANCE.write(IssueEventDecorator.decorate(Event.create("Opened issue"), new IssueAnalyticsInformation(mOpeningIssue)));
		mOpening = true;
		intent.putExtra("ProductTag", mOpeningIssue.getProductTag());
		if (mUserProfile != null) {
			int spreadSelectionFrameColor = mUserProfile.getUIConfiguration().getColorsConfiguration().getSpreadSelectionFrameColor();
			intent.putExtra("MaggioSpreadSelectionColor", spreadSelectionFrameColor);
		}
		startActivity(intent);
		mScreenTracker.currentScreenChanged("OpenIssue");
		mOpeningIssue = null;
		ReviewPromptManager reviewPromptManager = ReviewPromptManager.Companion.getConfiguredInstance();
		if (reviewPromptManager != null) {
			reviewPromptManager.getTracker().onUserOpenIssue();
		}
	}

	/**
	 * Shows the paywall, passing the issue only when it is the one currently being opened;
	 * otherwise the paywall gets null.
	 */
	@Override
	public void onIssueDownloadFailedWithNoEntitlements(UUID uuid) {
		if (mNavigationCoordinator == null) {
			return;
		}
		final CatalogEntry issueToOpen;
		if (mOpeningIssue != null && mOpeningIssue.getUuid().equals(uuid)) {
			issueToOpen = mOpeningIssue;
		} else {
			issueToOpen = null;
		}
		mNavigationCoordinator.showPaywallViewIfNeeded(issueToOpen);
	}

	/**
	 * Acts only on the selected or waiting issue, and the same call cancels a download already in
	 * progress. Example: issue A is bought while A is selected, so selected and waiting are both A
	 * and A opens. If B was selected meanwhile, A downloads but does not open.
	 */
	private void downloadOrOpenIssue(CatalogEntry issue) {
		if (issue == null) {
			return;
		}
		if ((mSelectedIssue != null && issue.getGuid().equals(mSelectedIssue.getGuid())) ||
				(mIssueWaitingForPurchase != null && issue.getGuid().equals(mIssueWaitingForPurchase.getGuid()))
		) {
			Log.verbose("requesting download for issue: " + issue.getGuid());
			// Compared by reference, so a different object for the same guid counts as a different
			// issue and skips opening.
			boolean skipOpening = (mIssueWaitingForPurchase != null && mIssueWaitingForPurchase != mSelectedIssue);
			if (!skipOpening) {
				mOpeningIssue = issue;
			} else {
				Log.debug("Skip opening Issue.");
			}
			mSelectedIssue = null;
			IssueDownloader downloader = IssueDownloader.INSTANCE;
			if (!downloader.isIssueDownloading(issue.getUuid())) {
				downloader.download(issue.getUuid(), this);
				LibraryAnalytics.INSTANCE.write(IssueEventDecorator.decorate(Event.create("Download button touched"), new IssueAnalyticsInformation(issue)));
			} else {
				downloader.cancelDownload(issue.getUuid(), false);
				LibraryAnalytics.INSTANCE.write(IssueEventDecorator.decorate(Event.create("Stopped download"), new IssueAnalyticsInformation(issue)));
			}
		} else {
			Log.verbose("downloadOrOpenIssue request for " + issue.getGuid() + ", but another already selected: " + mSelectedIssue);
		}
	}

	@SuppressLint("ApplySharedPref")
	private void storeCurrentPageIndexForIssue(String issueId, int pageIndex) {
		SharedPreferences.Editor editor = AndroidVersionUtils.legacyPreferences(this).edit();
		// Stores pageIndex minus one under "lastPageIndex." plus the guid, so page 5 is saved as
		// 4. commit writes synchronously, before the issue opens.
		editor.putInt("lastPageIndex." + issueId, pageIndex - 1);
		editor.commit();
	}

	/**
	 * Access is granted when the provider says HAS_ACCESS, or when access is UNKNOWN and the user
	 * is authenticated. Any other case means no access.
	 */
	@SuppressWarnings("RedundantIfStatement")
	private boolean hasAccessToIssue(CatalogEntry entry) {
		IssueAccess issueAccess = issueAccessProvider().accessToIssue(entry);
		if (issueAccess == IssueAccess.HAS_ACCESS) {
			return true;
		} else if (issueAccess == IssueAccess.UNKNOWN && mUserProfile.isAuthenticated()) {
			return true;
		}
		return false;
	}

	/**
	 * The provider is fetched on first use and kept for later calls, so onCreate can use it before
	 * anything else has asked for it.
	 */
	private IssueAccessInformationProvider issueAccessProvider() {
		if (mIssueAccessProvider == null) {
			mIssueAccessProvider = MultiEntitlementsProviderHolder.INSTANCE.getMultiEntitlementsProvider();
		}
		return mIssueAccessProvider;
	}

	/**
	 * Starts the catalog sync and then refreshes entitlements. The sync's completion arrives later
	 * as a SYNC_END broadcast.
	 */
	@Override
	public void syncIssues(String purchaseDetails) {
		mLibrarySync.syncIssues();
		refreshEntitlements(purchaseDetails);
	}

	private void onIssuesSyncCompleted() {
		/*
		Opens the issue waiting for purchase once the sync has granted access to it.
		 */
		if (mIssueWaitingForPurchase != null && hasAccessToIssue(mIssueWaitingForPurchase)) {
			// The waiting issue is cleared after the open, so each purchase triggers at most one
			// automatic open.
			downloadOrOpenIssue(mIssueWaitingForPurchase);
			mIssueWaitingForPurchase = null;
		}
	}

	private void refreshEntitlements(String purchaseDetails) {
		// Without purchase details the authorization is loaded when there is none or it has expired.
		if (mDistEntitlementsProvider != null && purchaseDetails != null) {
			mDistEntitlementsProvider.refreshEntitlements(purchaseDetails);
		} else if (mDistEntitlementsProvider != null) {
			mDistEntitlementsProvider.refreshEntitlements();
		}
	}

	/**
	 * Does nothing when no bookmarks provider has been configured yet.
	 */
	private static void refreshBookmarks() {
		BookmarksProvider  bookmarksProvider = 	BookmarksProviderHolder.INSTANCE.bookmarksProvider();
		if (bookmarksProvider != null) {
			bookmarksProvider.refresh();
		}
	}
}
