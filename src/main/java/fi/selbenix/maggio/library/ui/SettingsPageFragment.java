/*
 * Builds the settings screen: a fragment inflates the layout, creates a UserProfile and a
 * Controller, then fills in the localized titles. The Controller finds each required card in the
 * layout and inserts any configured extra setting groups after the zoom card. It makes itself the
 * click listener for the plain buttons, leaving toggle and extra-group controls to their own
 * handlers. configureSubviews then shows or hides each card and sets its state from the profile
 * and app config. That pass runs once at construction and again whenever the app config changes or
 * the stored username changes. Button actions and storage changes go to a SettingsPageInteractor,
 * and the fragment's onDestroy is passed on to it.
 */
package fi.selbenix.maggio.library.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.ctinsider.newsapp.R;

import fi.selbenix.common.AlphaBuildSettings;
import fi.selbenix.common.Log;
import fi.selbenix.common.StorageOption;
import fi.selbenix.common.UiThreadExecutor;
import fi.selbenix.common.utils.AndroidVersionUtils;
import fi.selbenix.editions.internal.model.PublisherData;
import fi.selbenix.editions.internal.service.LibrarySync;
import fi.selbenix.editions.internal.service.LibrarySyncHolder;
import fi.selbenix.editions.internal.util.LocaleContext;
import fi.selbenix.editions.internal.util.LocaleContextHolder;
import fi.selbenix.maggio.library.LibraryDeployment;
import fi.selbenix.maggio.library.UserProfile;
import fi.selbenix.maggio.library.io.model.AppConfig;
import fi.selbenix.maggio.library.io.model.SettingsViewConfiguration;
import fi.selbenix.maggio.library.io.model.SettingsViewGroup;
import fi.selbenix.maggio.library.news.NewsFeedProviderFactory;
import fi.selbenix.maggio.library.news.NewsFeedProviderFactoryHolder;
import fi.selbenix.maggio.library.news.model.NewsOfflineDownloadMode;
import fi.selbenix.maggio.library.notifications.config.PushNotificationTopic;
import fi.selbenix.maggio.library.notifications.config.PushNotificationsConfiguration;
import fi.selbenix.maggio.library.preview.model.Account;
import fi.selbenix.maggio.library.service.AppConfigUpdater;
import fi.selbenix.maggio.library.service.AppConfigUpdaterHolder;
import fi.selbenix.maggio.library.ui.config.ColorConfiguration;
import fi.selbenix.maggio.library.ui.config.UiConfiguration;
import fi.selbenix.maggio.library.ui.view.MultiToggle;
import fi.selbenix.maggio.library.util.UiStringHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;

public class SettingsPageFragment extends Fragment implements ScrollableFragment {
    private NestedScrollView mScrollView;
    private final LocaleContext mLocaleContext = LocaleContextHolder.INSTANCE.getLocaleContext();

    private UserProfile mUserProfile;
    private Controller mController;

    /**
     * Converts the bytes free on the file's volume to gigabytes using 1024-based units, with two
     * decimals. For example, 5368709120 bytes gives "5.00". Locale.US keeps the decimal separator
     * a dot whatever the device locale is.
     */
    private static String formattedFreeSpaceInGigabytes(File file) {
        double freeSpace = ((double) file.getFreeSpace() / (1024.0 * 1024.0 * 1024.0));
        return String.format(Locale.US, "%.2f", freeSpace);
    }

    public static SettingsPageFragment newInstance() {
        return new SettingsPageFragment();
    }

    /**
     * Sets every static label from mLocaleContext rather than from Android resources directly. The
     * sign-in title depends on the profile and is left as it is while mUserProfile is null. It
     * must run after onCreateView has assigned mUserProfile, or that title is skipped.
     */
    private void translate(View v) {
        ((TextView) v.findViewById(R.id.purchases_title)).setText(mLocaleContext.getString(R.string.ui_purchases_card_title));
        ((Button) v.findViewById(R.id.restore_button)).setText(mLocaleContext.getString(R.string.ui_restore_button_title));
        TextView signInTitle = (TextView) v.findViewById(R.id.sign_in_title);
        if (mUserProfile != null) {
            signInTitle.setText(UiStringHelper.getSignInTitle(mLocaleContext, mUserProfile));
        }
        ((Button) v.findViewById(R.id.sign_in_button)).setText(mLocaleContext.getString(R.string.ui_sign_in_button_title));
        ((Button) v.findViewById(R.id.switch_account_button)).setText(mLocaleContext.getString(R.string.ui_switch_organizations_button_title));
        ((Button) v.findViewById(R.id.sign_out_button)).setText(mLocaleContext.getString(R.string.ui_sign_out_button_title));
        ((TextView) v.findViewById(R.id.push_notification_settings_title)).setText(mLocaleContext.getString(R.string.ui_push_notifications_title));
        ((Button) v.findViewById(R.id.push_notification_settings_button)).setText(mLocaleContext.getString(R.string.ui_manage_push_notifications));
        ((TextView) v.findViewById(R.id.zoom_level_title)).setText(mLocaleContext.getString(R.string.ui_zoom_level));
        ((TextView) v.findViewById(R.id.zoom_level_description)).setText(mLocaleContext.getString(R.string.ui_zoom_level_description));
        ((TextView) v.findViewById(R.id.offline_download_mode_title)).setText(mLocaleContext.getString(R.string.ui_offline_download_mode));
        ((TextView) v.findViewById(R.id.offline_download_mode_description)).setText(mLocaleContext.getString(R.string.ui_offline_download_mode_description));
        ((TextView) v.findViewById(R.id.data_storage_title)).setText(mLocaleContext.getString(R.string.ui_data_storage_title));
    }

    /**
     * The profile is created before the Controller because the Controller reads it while building.
     * translate runs after the Controller, so mUserProfile is set by then.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.m_fragment_settings_page, container, false);

        mUserProfile = UserProfile.newInstance(getActivity());
        mController = new Controller(
                rootView,
                getActivity(),
                mLocaleContext,
                mUserProfile,
                LibrarySyncHolder.INSTANCE.librarySync(),
                AppConfigUpdaterHolder.INSTANCE.appConfigUpdater(),
                inflater
        );

        translate(rootView);

        // The layout's root view must be a NestedScrollView, otherwise this cast throws
        // ClassCastException.
        mScrollView = (NestedScrollView) rootView;
        return rootView;
    }

    @Override
    public void onDestroy() {
        // mController is only set in onCreateView, so it can still be null if the view was never
        // created.
        if (mController != null) {
            mController.onDestroy();
        }

        super.onDestroy();
    }

    /**
     * Scrolls by the negative of the current offsets, which animates back to the origin. At
     * scrollX 0 and scrollY 300 this calls smoothScrollBy(0, -300).
     */
    @Override
    public void resetScroll() {
        if (mScrollView != null) {
            mScrollView.smoothScrollBy(0 - mScrollView.getScrollX(), 0 - mScrollView.getScrollY());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Reports to analytics only when the page becomes visible. A false hint does nothing.
        if (isVisibleToUser) {
            SettingsPageAnalyticsHelper.onUserOpenedSettings();
        }
    }

    /**
     * Used as the refresh hook handed to the interactor on a storage change; the Controller
     * supplies its refresh method as the implementation.
     */
    public interface CancelCallback {
        void onCancel();
    }

    /**
     * Wires the settings views to the profile and the interactor, and listens for app-config
     * updates, preference changes and button clicks. Every listener entry point calls
     * configureSubviews again, so that method must be safe to repeat on the same views.
     */
    public static class Controller implements SharedPreferences.OnSharedPreferenceChangeListener, UserProfile.AppConfigListener, View.OnClickListener {
        /**
         * Zoom indexes follow the toggle button order default, large, double. They map to zoom
         * factors 1, 1.5 and 2.
         */
        private static final int ZOOM_LEVEL_DEFAULT = 0;
        private static final int ZOOM_LEVEL_LARGE = 1;
        private static final int ZOOM_LEVEL_DOUBLE = 2;

        /**
         * Offline download indexes follow the toggle button order never, Wi-Fi, always.
         */
        private static final int OFFLINE_DOWNLOAD_MODE_NEVER = 0;
        private static final int OFFLINE_DOWNLOAD_MODE_WIFI = 1;
        private static final int OFFLINE_DOWNLOAD_MODE_ALWAYS = 2;
        /**
         * Posts work back to the UI thread after a file-system lookup. It is a public, non-final
         * field, so callers can replace it.
         */
        public Executor mMainThreadExecutor = UiThreadExecutor.INSTANCE;
        /**
         * Storage indexes follow the toggle button order internal, external.
         */
        private static final int DATA_STORAGE_INTERNAL = 0;

        private static final int DATA_STORAGE_EXTERNAL = 1;

        /**
         * Each Controller gets its own single worker thread. Storage checks therefore run off the
         * UI thread, one at a time and in the order they were submitted.
         */
        public Executor mFileSystemExecutor = Executors.newSingleThreadExecutor();

        private final SettingsPageInteractor mSettingsPageInteractor;

        private final Context mContext;
        private final UserProfile mUserProfile;
        private final LocaleContext mLocaleContext;

        private final View mPurchasesCardView;

        private final View mSignInCardView;

        private final View mAccountCardView;

        private final View mZoomLevelSelectionCardView;

        private final View mOfflineDownloadMode;

        private final View mDataStorageSelectionCardView;

        private final View mPushNotificationsCardView;

        private final View mPrivacyPolicyConsentCardView;
        private final View mAlphaSettingsCardView;

        /**
         * All touchables found under the root view at construction time. They are reused by every
         * configureSubviews pass for button styling; the list is never collected again.
         */
        private final List<View> mButtons;

        public Controller(
                View rootView,
                Activity activity,
                LocaleContext localeContext,
                UserProfile userProfile,
                LibrarySync librarySync,
                AppConfigUpdater appConfigUpdater,
                LayoutInflater layoutInflater
        ) {
            // Only rootView and activity are checked here. The other arguments are used without a
            // null check.
            if (rootView == null || activity == null) {
                throw new IllegalArgumentException("no parameters can be null");
            }

            mSettingsPageInteractor = new SettingsPageInteractor(
                    activity, librarySync, appConfigUpdater
            );

            // Collects controls that handle their own input, such as the toggles and extra-group
            // views. getFilteredButtons skips these so the Controller's onClick does not replace
            // their listeners.
            final List<View> internalButtons = new ArrayList<>();

            mUserProfile = userProfile;
            mLocaleContext = localeContext;

            // Purchases card
            View purchasesCardView = rootView.findViewById(R.id.purchases_card_view);
            // Each required view is looked up once and its absence throws IllegalStateException.
            // The layout must therefore contain every card below.
            if (purchasesCardView == null) {
                throw new IllegalStateException("purchasesCardView cannot be null");
            }
            mPurchasesCardView = purchasesCardView;

            View signInCardView = rootView.findViewById(R.id.sign_in_card_view);
            if (signInCardView == null) {
                throw new IllegalStateException("signInCardView cannot be null");
            }
            mSignInCardView = signInCardView;

            // App account
            View accountCardView = rootView.findViewById(R.id.account_card_view);
            if (accountCardView == null) {
                throw new IllegalStateException("signInCardView cannot be null");
            }
            mAccountCardView = accountCardView;

            // Zoom level selection card.
            View zoomLevelSelectionCardView = rootView.findViewById(R.id.zoom_level_selection);
            if (zoomLevelSelectionCardView == null) {
                throw new IllegalStateException("zoomLevelSelectionCard cannot be null");
            }
            mZoomLevelSelectionCardView = zoomLevelSelectionCardView;
            // The zoom toggle's touchables are excluded from the Controller's click handling
            // because the MultiToggle selection listener handles them.
            internalButtons.addAll(mZoomLevelSelectionCardView.getTouchables());

            // Offline download mode
            View offlineDownloadMode = rootView.findViewById(R.id.offline_download_mode);
            if (offlineDownloadMode == null) {
                throw new IllegalStateException("offlineDownloadMode cannot be null");
            }
            mOfflineDownloadMode = offlineDownloadMode;
            internalButtons.addAll(mOfflineDownloadMode.getTouchables());

            // Extra Groups
            final SettingsViewConfiguration settingsConfiguration = userProfile.getSettingsViewConfiguration();
            if (settingsConfiguration != null) {
                final SettingsViewGroup[] extraGroups = settingsConfiguration.getExtraGroups();
                if (extraGroups != null) {
                    final ViewGroup settingsCardContainer = rootView.findViewById(R.id.settings_card_container);
                    // Extra groups go directly after the zoom card. If the zoom card is not a
                    // direct child of the container, indexOfChild returns -1 and the groups are
                    // inserted at index 0.
                    final int indexToPutAt = settingsCardContainer.indexOfChild(mZoomLevelSelectionCardView) + 1;
                    final List<View> extraGroupSettingsViews = SettingsExtraGroupsConfigurator.configureExtraGroups(
                            extraGroups, settingsCardContainer, indexToPutAt, layoutInflater
                    );
                    // Each inserted group's touchables are marked internal so their own click
                    // handlers stay in place.
                    for (final View settingsView : extraGroupSettingsViews) {
                        internalButtons.addAll(settingsView.getTouchables());
                    }
                }
            }

            // Storage space selection card
            View dataStorageSelectionCardView = rootView.findViewById(R.id.data_storage_selection);
            if (dataStorageSelectionCardView == null) {
                throw new IllegalStateException("dataStorageSelectionCard cannot be null");
            }
            mDataStorageSelectionCardView = dataStorageSelectionCardView;
            internalButtons.addAll(mDataStorageSelectionCardView.getTouchables());

            // Push notification settings
            View pushNotificationSettingsCardView = rootView.findViewById(R.id.push_notification_settings_button_card);
            if (pushNotificationSettingsCardView == null) {
                throw new IllegalStateException("pushNotificationSettingsCardView cannot be null");
            }
            mPushNotificationsCardView = pushNotificationSettingsCardView;

            View privacyPolicyConsentView = rootView.findViewById(R.id.settings_privacy_policy_consent_container);
            if (privacyPolicyConsentView == null) {
                throw new IllegalStateException("privacyPolicyConsentContainer cannot be null");
            }
            mPrivacyPolicyConsentCardView = privacyPolicyConsentView;

            View alphaSettingsView = rootView.findViewById(R.id.settings_alpha_build_utils_container);
            if (alphaSettingsView == null) {
                throw new IllegalStateException("alphaSettingsContainer cannot be null");
            }
            mAlphaSettingsCardView = alphaSettingsView;

            // Version number
            TextView appVersionTextView = rootView.findViewById(R.id.app_version_text_view);
            if (appVersionTextView == null) {
                throw new IllegalStateException("appVersionTextView cannot be null");
            }

            // A NameNotFoundException is only logged, and the version line is then left as the
            // layout set it.
            try {
                final PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                final String version = packageInfo.versionName;
                final String sha = TextUtils.isEmpty("HEAD") ? "" : "(" + "HEAD".substring(0, 4) + ")";
                final String legalNotices = mLocaleContext.getString(R.string.ui_legal_notices);
                final SpannableString spannable = new SpannableString("Version " + version + " " + sha + "\n" + legalNotices);
                // The underline starts one character before the legal-notices text, so it covers
                // the preceding newline as well. For example, with a 5-character notice and a
                // total length of 30, the span covers indexes 24 to 30.
                spannable.setSpan(new UnderlineSpan(), spannable.length() - legalNotices.length() - 1, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                appVersionTextView.setText(spannable);
            } catch (PackageManager.NameNotFoundException e) {
                Log.error(e);
            }

            // The buttons are gathered after the extra groups have been inserted, so their views
            // are present in the root. This also happens before configureSubviews changes any
            // card's visibility.
            mButtons = getFilteredButtons(this, rootView, internalButtons);

            // mContext must be assigned before configureSubviews, which reads it through
            // controller.mContext and the context argument.
            mContext = activity;
            configureSubviews();
            // Registration comes last so that no callback reaches a partly built Controller.
            mUserProfile.addAppConfigListener(this);
            final SharedPreferences sharedPreferences = AndroidVersionUtils.legacyPreferences(activity);
            sharedPreferences.registerOnSharedPreferenceChangeListener(this);
        }

        /**
         * Maps the toggle index to a stored zoom factor. An index other than 0, 1 or 2 changes
         * nothing.
         */
        private static MultiToggle.SelectionListener zoomLevelSelectionListener(final UserProfile userProfile) {
            return newIndex -> {
                switch (newIndex) {
                    case ZOOM_LEVEL_DEFAULT: {
                        userProfile.setZoomFactor(1f);
                        break;
                    }
                    case ZOOM_LEVEL_LARGE: {
                        userProfile.setZoomFactor(1.5f);
                        break;
                    }
                    case ZOOM_LEVEL_DOUBLE: {
                        userProfile.setZoomFactor(2f);
                        break;
                    }
                }
            };
        }

        private static MultiToggle.SelectionListener offlineDownloadModeListener(
                final UserProfile userProfile) {
            // Any non-zero index starts preloading the current feeds before the mode is saved,
            // provided a feed factory is registered. An index outside 0..2 still reaches the
            // preload but then returns without recording analytics or saving a mode.
            return newIndex -> {
                if (newIndex != 0) {
                    final NewsFeedProviderFactory newsFeedProviderFactory =
                            NewsFeedProviderFactoryHolder.INSTANCE.getFactory();
                    if (newsFeedProviderFactory != null) {
                        newsFeedProviderFactory.preloadCurrentFeeds();
                    }
                }

                final NewsOfflineDownloadMode mode;
                switch (newIndex) {
                    case OFFLINE_DOWNLOAD_MODE_NEVER: {
                        mode = NewsOfflineDownloadMode.NEVER;
                        break;
                    }
                    case OFFLINE_DOWNLOAD_MODE_WIFI: {
                        mode = NewsOfflineDownloadMode.WIFI;
                        break;
                    }
                    case OFFLINE_DOWNLOAD_MODE_ALWAYS: {
                        mode = NewsOfflineDownloadMode.ALWAYS;
                        break;
                    }
                    default:
                        return;
                }
                SettingsPageAnalyticsHelper.onOfflineDownloadSettingChanged(mode);
                userProfile.setNewsOfflineDownloadMode(mode);
            };
        }

        /**
         * Runs the full configureSubviews pass again on the existing views.
         */
        private void refresh() {
            configureSubviews();
        }

        /**
         * Picks the nearest toggle using the midpoints between the factors 1, 1.5 and 2. A stored
         * factor of 1.3 selects large and 1.8 selects double. Any factor at or below 1.25,
         * including values under 1, selects default.
         */
        private static void setZoomLevelSelection(final UserProfile userProfile,
                                                  final MultiToggle view) {
            final float zoomFactor = userProfile.getZoomFactor();
            if (zoomFactor <= 1.25f) { // default
                view.setSelected(ZOOM_LEVEL_DEFAULT);
            } else if (zoomFactor <= 1.75f) { // large
                view.setSelected(ZOOM_LEVEL_LARGE);
            } else { // double
                view.setSelected(ZOOM_LEVEL_DOUBLE);
            }
        }

        /**
         * The listener maps indexes 0, 1 and 2 to NEVER, WIFI and ALWAYS. The selection shown here
         * matches the stored mode only while getValue() returns those same indexes.
         */
        private static void setOfflineDownloadModeSelection(final UserProfile userProfile,
                                                            final MultiToggle view) {
            view.setSelected(userProfile.newsOfflineDownloadMode().getValue());
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Only a change to the username key triggers a redraw, because the account card shows
            // the username. Other preference writes are ignored.
            if ("fi.selbenix.maggio.library.UserProfile.USERNAME".equals(key)) {
                refresh();
            }
        }

        /**
         * A topic counts as visible to the user when it has a name. An empty topic array gives
         * false. A null array throws in the loop.
         */
        private static boolean hasUserVisibleTopics(PushNotificationsConfiguration configuration) {
            final PushNotificationTopic[] topics = configuration.getTopics();
            for (PushNotificationTopic topic : topics) {
                if (topic.getName() != null) {
                    return true;
                }
            }
            return false;
        }

        // Utility method to get the list of buttons and apply onClickListener to all, except for custom Settings buttons
        private static List<View> getFilteredButtons(Controller listener, View rootView, List<View> internalButtons) {
            // Returns every touchable, including the internal ones, so the styling loop in
            // configureSubviews covers them too. Only the non-internal touchables get the
            // Controller as their click listener.
            final List<View> buttons = rootView.getTouchables();
            for (final View button : buttons) {
                if (internalButtons.contains(button)) {
                    continue;
                }
                button.setOnClickListener(listener);
            }
            return buttons;
        }

        /**
         * Passes the Controller's own fields to the full overload, which reads everything it needs
         * from its parameters.
         */
        private void configureSubviews() {
            configureSubviews(
                    this,
                    mAccountCardView,
                    mButtons,
                    mContext,
                    mDataStorageSelectionCardView,
                    mLocaleContext,
                    mPurchasesCardView,
                    mSettingsPageInteractor,
                    mSignInCardView,
                    mPushNotificationsCardView,
                    mUserProfile,
                    mZoomLevelSelectionCardView,
                    mPrivacyPolicyConsentCardView,
                    mOfflineDownloadMode,
                    mAlphaSettingsCardView
            );
        }

        /**
         * Resets the whole screen from the current profile and app config: button styles, card
         * visibility, toggle labels, toggle selections and toggle listeners. The storage card
         * finishes later on the executors, so it may update after this method returns.
         */
        private void configureSubviews(final Controller controller, final View accountCardView, final List<View> buttons, final Context context, final View dataStorageSelectionCardView, final LocaleContext localeContext, final View purchasesCardView, final SettingsPageInteractor settingsPageInteractor, final View signInCardView, final View pushNotificationSettingsCardView, final UserProfile userProfile, final View zoomLevelSelectionCardView, final View privacyPolicyConsentContainer, final View offlineDownloadMode, final View alphaSettingsContainer) {
            final ColorConfiguration colorsConfiguration = userProfile.getUIConfiguration().getColorsConfiguration();
            for (View view : buttons) {
                // Switch extends Button, so it is excluded explicitly to keep switches out of the
                // normal button style.
                if (view instanceof Button && !(view instanceof Switch)) {
                    UiConfiguration uiConfiguration = userProfile.getUIConfiguration();
                    colorsConfiguration.setButtonStyleNormal((Button)view, uiConfiguration.getButtonStyle(false));
                }
            }

            // See if we have a purchases card
            if (!userProfile.isIapEnabled()) {
                purchasesCardView.setVisibility(View.GONE);
            } else {
                purchasesCardView.setVisibility(View.VISIBLE);
            }

            // See if we'll have push notification settings
            if (userProfile.getPushNotificationsConfiguration() != null && hasUserVisibleTopics(userProfile.getPushNotificationsConfiguration())) {
                pushNotificationSettingsCardView.setVisibility(View.VISIBLE);
                final Button pushNotificationSettingsButton = (Button) pushNotificationSettingsCardView.findViewById(R.id.push_notification_settings_button);
                pushNotificationSettingsButton.setOnClickListener(controller);
            } else {
                pushNotificationSettingsCardView.setVisibility(View.GONE);
            }

            // Zoom level selection.
            final AppConfig appConfig = userProfile.getAppConfig();
            // A missing app config counts as both flags false, which hides the zoom card.
            final boolean isUserZoomAdjustEnabled = appConfig == null ? false : appConfig.isUserZoomAdjustEnabled;
            final boolean isMaggioEnabled = appConfig == null ? false : appConfig.isMaggioEnabled();
            // Zoom control needs Maggio enabled, plus either user zoom adjustment or a preview
            // deployment. For example, Maggio on, zoom adjustment off and not preview hides the
            // card.
            if (isMaggioEnabled && (isUserZoomAdjustEnabled || LibraryDeployment.isPreview())) {
                final MultiToggle multiToggle = (MultiToggle) zoomLevelSelectionCardView.findViewById(R.id.zoom_level_toggle);
                multiToggle.setToggleButtons(
                        localeContext.getString(R.string.ui_zoom_level_default),
                        localeContext.getString(R.string.ui_zoom_level_large),
                        localeContext.getString(R.string.ui_zoom_level_double)
                );
                multiToggle.setSelectionListener(zoomLevelSelectionListener(userProfile));
                multiToggle.setSelectedIndicatorColor(userProfile.getUIConfiguration().getColorsConfiguration().getColorAccent());
                // This branch never sets the card to VISIBLE, so the card relies on its layout
                // visibility here.
                setZoomLevelSelection(controller.mUserProfile, multiToggle);
            } else {
                zoomLevelSelectionCardView.setVisibility(View.GONE);
            }

            // Offline download mode
            if (appConfig == null || appConfig.shouldHideNewsDownloadSettings) {
                offlineDownloadMode.setVisibility(View.GONE);
            } else {
                final MultiToggle multiToggle = (MultiToggle) offlineDownloadMode.findViewById(R.id.offline_download_mode_toggle);
                multiToggle.setToggleButtons(
                        localeContext.getString(R.string.ui_offline_download_mode_never),
                        localeContext.getString(R.string.ui_offline_download_mode_wifi),
                        localeContext.getString(R.string.ui_offline_download_mode_always)
                );
                multiToggle.setSelectedIndicatorColor(userProfile.getUIConfiguration().getColorsConfiguration().getColorAccent());

                setOfflineDownloadModeSelection(userProfile, multiToggle);
                multiToggle.setSelectionListener(offlineDownloadModeListener(userProfile));
            }

            // Storage space selection

            mFileSystemExecutor.execute(() -> {
                final File sdCardFilesDir = StorageOption.sdCardFilesDir(context);
                mMainThreadExecutor.execute(() -> {
                    if (sdCardFilesDir == null) {
                        dataStorageSelectionCardView.setVisibility(View.GONE);
                    } else {
                        final MultiToggle multiToggle = (MultiToggle) dataStorageSelectionCardView.findViewById(R.id.data_storage_toggle);
                        multiToggle.setToggleButtons(
                                localeContext.getString(R.string.ui_data_storage_internal),
                                localeContext.getString(R.string.ui_data_storage_external)
                        );
                        // A storage change passes refresh as the callback, so the interactor can
                        // redraw the screen after moving storage.
                        multiToggle.setSelectionListener(dataStorageListener(userProfile, settingsPageInteractor, controller::refresh));
                        multiToggle.setSelectedIndicatorColor(userProfile.getUIConfiguration().getColorsConfiguration().getColorAccent());
                        // Any location other than INTERNAL is shown as external.
                        multiToggle.setSelected(userProfile.storageLocation() == StorageOption.INTERNAL ? DATA_STORAGE_INTERNAL : DATA_STORAGE_EXTERNAL);

                        // Free space is measured on the worker thread. The description is then set
                        // on the UI thread with the internal and external figures as its two
                        // format arguments.
                        mFileSystemExecutor.execute(() -> {
                            final String internalFreeSpaceText = formattedFreeSpaceInGigabytes(context.getFilesDir());
                            final String externalFreeSpaceText = formattedFreeSpaceInGigabytes(sdCardFilesDir);

                            mMainThreadExecutor.execute(() -> {
                                final TextView description = dataStorageSelectionCardView.findViewById(R.id.data_storage_description);
                                description.setText(localeContext.getString(R.string.ui_data_storage_description, internalFreeSpaceText, externalFreeSpaceText));
                            });
                        });
                    }
                });
            });

            // Account
            if ((userProfile.isUserLoginEnabled() && userProfile.getLoginViewConfiguration(localeContext) != null) || LibraryDeployment.isPreview()) {
                // Exactly one of the sign-in card and the account card is visible, chosen by
                // authentication state.
                if (!userProfile.isAuthenticated()) {
                    signInCardView.setVisibility(View.VISIBLE);
                    accountCardView.setVisibility(View.GONE);
                } else {
                    signInCardView.setVisibility(View.GONE);
                    accountCardView.setVisibility(View.VISIBLE);

                    final TextView title = (TextView) accountCardView.findViewById(R.id.account_title);
                    String username = userProfile.getUserName();
                    // Usernames from an external authenticator carry a fixed prefix. The prefix is
                    // replaced with the localized authenticator label and a space.
                    if (!TextUtils.isEmpty(username) && username.startsWith("fi.selbenix.maggio.library.UserProfile.extauth")) {
                        username = username.replace("fi.selbenix.maggio.library.UserProfile.extauth", localeContext.getString(R.string.ui_external_authenticator_prefix) + " ");
                    }
                    final PublisherData publisherData = userProfile.publisherDataStore.getPublisherData();
                    // The publisher display name takes precedence over the username as the account
                    // title.
                    if (publisherData != null && publisherData.getPublisherDisplayName() != null) {
                        title.setText(publisherData.getPublisherDisplayName());
                    } else {
                        title.setText(username);
                    }

                    final View switchAccountButton = accountCardView.findViewById(R.id.switch_account_button);
                    // The switch-account button is shown only in a preview deployment with more
                    // than one stored account; every other case hides it.
                    if (LibraryDeployment.isPreview()) {
                        if (userProfileHasMoreThanOneAccount(controller.mContext, userProfile)) {
                            switchAccountButton.setVisibility(View.VISIBLE);
                        } else {
                            switchAccountButton.setVisibility(View.GONE);
                        }
                    } else {
                        switchAccountButton.setVisibility(View.GONE);
                    }
                }
            } else {
                signInCardView.setVisibility(View.GONE);
                accountCardView.setVisibility(View.GONE);
            }

            // Reference to open privacy policy consent
            if (appConfig != null && appConfig.getConsentUIConfig() != null) {
                privacyPolicyConsentContainer.setVisibility(View.VISIBLE);
                final String contentTitle = appConfig.getConsentUIConfig().getTitle();
                final String buttonTitle = appConfig.getConsentUIConfig().getChangeButtonTitle();
                final TextView title = privacyPolicyConsentContainer.findViewById(R.id.privacy_policy_consent_title);
                final Button button = privacyPolicyConsentContainer.findViewById(R.id.change_privacy_policy_consent_button);
                title.setText(contentTitle);
                button.setText(buttonTitle);
            } else {
                privacyPolicyConsentContainer.setVisibility(View.GONE);
            }

            // Alpha-only UI
            if (AlphaBuildSettings.INSTANCE.isAlphaBuild()) {
                alphaSettingsContainer.setVisibility(View.VISIBLE);
                final TextView title = alphaSettingsContainer.findViewById(R.id.alpha_build_utils_title);
                final Button button = alphaSettingsContainer.findViewById(R.id.send_debug_info_button);
                final String sectionTitle = localeContext.getString(R.string.ui_alpha_build_settings);
                final String buttonTitle = localeContext.getString(R.string.ui_send_debug_info_button);
                title.setText(sectionTitle);
                button.setText(buttonTitle);
            } else {
                alphaSettingsContainer.setVisibility(View.GONE);
            }
        }

        // Checks whether the stored preview auth response lists more than one account.
        // This decides if the switch account button is shown.
        private static boolean userProfileHasMoreThanOneAccount(Context context, UserProfile userProfile) {
            final String authResponse = userProfile.getString("preview.authResponse");
            List<Account> accountList;

            try {
                accountList = Account.accountsFrom(authResponse, context);
            } catch (JSONException e) {
                // A response that cannot be parsed counts as a single account, so the switch
                // button stays hidden. A null list or a list with one entry also gives false.
                return false;
            }

            return (accountList != null && accountList.size() > 1);
        }

        private static MultiToggle.SelectionListener dataStorageListener(
                final UserProfile userProfile,
                final SettingsPageInteractor settingsPageInteractor,
                final CancelCallback refreshCallback
        ) {
            // Index 0 selects internal storage and index 1 selects external storage. Any other
            // index is ignored. The interactor receives the refresh callback along with the new
            // location.
            return index -> {
                switch (index) {
                    case DATA_STORAGE_INTERNAL: {
                        settingsPageInteractor.setStorageLocation(
                                userProfile,
                                StorageOption.INTERNAL,
                                refreshCallback

                        );
                        break;
                    }
                    case DATA_STORAGE_EXTERNAL: {
                        settingsPageInteractor.setStorageLocation(
                                userProfile,
                                StorageOption.EXTERNAL,
                                refreshCallback
                        );
                        break;
                    }
                    default:
                        break;
                }
            };
        }

        /**
         * Called through UserProfile's app-config listener, and redraws everything with the new
         * config.
         */
        @Override
        public void onAppConfigUpdated() {
            refresh();
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.restore_button) {
                mSettingsPageInteractor.doRestorePurchases();
            } else if (id == R.id.sign_out_button) {
                mSettingsPageInteractor.doSignOut(mUserProfile);
            } else if (id == R.id.sign_in_button) {
                mSettingsPageInteractor.doSignIn();
            } else if (id == R.id.switch_account_button) {
                mSettingsPageInteractor.doSwitchAccounts();
            } else if (id == R.id.app_version_text_view) {
                mSettingsPageInteractor.openLegalInformationActivity();
            } else if (id == R.id.change_privacy_policy_consent_button) {
                mSettingsPageInteractor.doShowPrivacyPolicy();
            } else if (id == R.id.push_notification_settings_button) {
                mSettingsPageInteractor.doShowPushNotificationSettings();
            } else if (id == R.id.send_debug_info_button) {
                mSettingsPageInteractor.doSendDebugInfo();
            }
        }

        /**
         * Only the interactor is notified here.
         */
        public void onDestroy() {
            mSettingsPageInteractor.onDestroy();
        }
    }
}
