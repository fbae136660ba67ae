/*
 * Runs the splash screen and decides whether, and when, to open the library. onCreate picks a
 * layout and may exit early. It may stop for a JWT or missing SD card alert, or send preview
 * builds to sign-in. Otherwise it listens for app state changes. Every path into the library goes
 * through startLibraryActivity(Boolean), which onCreate, onResume, the state callbacks and the
 * external login callback all call. It starts nothing until the state is OK, and three shared
 * flags keep it from starting twice or behind an alert or pending login.
 */
package fi.selbenix.maggio.library.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.ctinsider.newsapp.R;

import fi.selbenix.common.Assertions;
import fi.selbenix.common.Log;
import fi.selbenix.common.StorageOption;
import fi.selbenix.common.utils.AndroidVersionUtils;
import fi.selbenix.editions.internal.util.LocaleContext;
import fi.selbenix.editions.internal.util.LocaleContextHolder;
import fi.selbenix.maggio.library.AppLaunchLogListener;
import fi.selbenix.maggio.library.AppState;
import fi.selbenix.maggio.library.DebugMode;
import fi.selbenix.maggio.library.LaunchError;
import fi.selbenix.maggio.library.LibraryDeployment;
import fi.selbenix.maggio.library.MaggioLaunchLogListenerHolder;
import fi.selbenix.maggio.library.MaggioStandalone;
import fi.selbenix.maggio.library.UserProfile;
import fi.selbenix.maggio.library.io.model.AppConfig;
import fi.selbenix.maggio.library.login.authentication.ExternalUrlLoginHandler;
import fi.selbenix.maggio.library.notifications.LatestNotificationTypeHolder;
import fi.selbenix.maggio.library.preview.ui.AccountPickerActivity;

import kotlin.Unit;

public class LaunchActivity extends AppCompatActivity implements MaggioStandalone.AppStateListener, AppLaunchLogListener {
    private final boolean DISPLAY_LAUNCH_PROGRESS_ON_SCREEN = false;

    private TextView mConnectionErrorLabel;
    private ProgressBar mLaunchProgressBar;

    private final LocaleContext mLocaleContext = LocaleContextHolder.INSTANCE.getLocaleContext();
    private final MaggioStandalone mMaggioStandalone = MaggioStandalone.INSTANCE;
    public UserProfile mUserProfile;
    public ExternalUrlLoginHandler mExternalUrlLoginHandler;

    /**
     * Set just before the library intent is sent, so later onResume or state callbacks cannot
     * start it a second time.
     */
    private boolean mLibraryActivityStarted = false;
    /**
     * Set when the JWT or missing SD card alert is shown, so no later call starts the library
     * behind the alert.
     */
    private boolean mShouldNotStartApp = false;
    /**
     * True while an external login from the launch intent is pending; only
     * onExternalLoginCompleted clears it.
     */
    private boolean mWaitForLogin = false;

    /* Lifecycle methods */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LatestNotificationTypeHolder.INSTANCE.clear();

        // getIdentifier returns 0 when the app has no drawable of that name, so a nonzero id
        // selects the custom splash layout.
        int launchDrawableId = getResources().getIdentifier("m_splash_screen_logo", "drawable", getPackageName());
        boolean useCustomAppLaunchScreen = launchDrawableId != 0;
        if (useCustomAppLaunchScreen) {
            setContentView(R.layout.m_custom_activity_launch);
            final AppCompatImageView logoImageView = findViewById(R.id.m_splash_logo_image_view);
            final View splashBackgroundView = findViewById(R.id.m_splash_background_view);

            // The background color is optional as well; with 0 the layout's own background stays.
            final int launchColor = getResources().getIdentifier("m_splash_screen_background_color", "color", getPackageName());
            if (launchColor != 0) {
                splashBackgroundView.setBackgroundColor(getColor(launchColor));
            }
            logoImageView.setImageDrawable(getDrawable(launchDrawableId));
        } else {
            setContentView(R.layout.m_activity_launch);
        }

        // A non-root instance started from a launcher MAIN intent means a task is already running,
        // so this one finishes at once instead of starting the library again.
        if (shouldPreventLibraryActivityStart()) {
            finish();
            return;
        }

        mConnectionErrorLabel = findViewById(R.id.launch_activity_connection_error);
        mLaunchProgressBar = findViewById(R.id.launch_activity_progress_bar);

        // Removed again in onDestroy, which also removes the state listener for paths where
        // startLibraryActivity never ran.
        MaggioLaunchLogListenerHolder.INSTANCE.addAppLaunchLogListener(this);

        hideActionBar();

        mUserProfile = UserProfile.newInstance(this);
        // The Boolean result is not read: success or failure both resume the launch with
        // fromExternalLogin set to true.
        mExternalUrlLoginHandler = new ExternalUrlLoginHandler(mUserProfile, v -> {
            onExternalLoginCompleted((Boolean)v);
            return null;
        });
        SharedPreferences preferences = AndroidVersionUtils.legacyPreferences(this);
        if (DebugMode.didReceiveJwt(preferences, getIntent())) {
            mShouldNotStartApp = true;
            showJwtReceivedAlert(this, mLocaleContext);
        } else if (mMaggioStandalone.getState() == AppState.SD_CARD_MISSING) {
            mShouldNotStartApp = true;
            showStorageLocationChangeAlert(mUserProfile, this, mLocaleContext);
        } else {
            /*
             * In the preview build, authentication comes before the normal startup flow.
             */
            boolean isPreview = LibraryDeployment.isPreview();
            AppConfig appConfig = mUserProfile.getAppConfig();
            boolean isNotAuthenticated = !mUserProfile.isAuthenticated();
            // Only preview builds reach the sign-in flow. For example, a preview build with a
            // config but no authenticated user gives true, while a non-preview build always gives
            // false.
            boolean showInitialActivity = isPreview && (appConfig == null || isNotAuthenticated);
            if (showInitialActivity) {
                startPreviewInitialActivity();
            } else {
                // Registered before the first start attempt, so an OK state reported later still
                // reaches startLibraryActivity; that method removes the listener once it starts.
                mMaggioStandalone.addAppStateListener(this);
                // When true, the intent carries a login to finish first, and every start attempt
                // returns early until onExternalLoginCompleted runs.
                mWaitForLogin = mExternalUrlLoginHandler.checkLoginIntent(getIntent());
                if (!mWaitForLogin) {
                    startLibraryActivity();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        mMaggioStandalone.removeAppStateListener(this);
        MaggioLaunchLogListenerHolder.INSTANCE.removeAppLaunchLogListener(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips instances that already called finish, whether in onCreate or after a completed
        // start.
        if (isFinishing()) {
            return;
        }
        // Retried on every resume; once started, or while waiting for login or an alert, the
        // guards make it return without doing anything.
        startLibraryActivity();
    }

    private boolean shouldPreventLibraryActivityStart() {
        if (isTaskRoot()) {
            return false;
        }

        Intent intent = getIntent();
        String action = intent.getAction();
        // Both the launcher category and the MAIN action are required, so other intents still
        // proceed in a non-root instance.
        return intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action);
    }

    private void hideActionBar() {
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    /* Login */
    private Unit onExternalLoginCompleted(Boolean success) {
        // Must be cleared before the call below, or startLibraryActivity would return at its first
        // guard.
        mWaitForLogin = false;
        startLibraryActivity(true);
        Log.info("start from external login");
        return null;
    }

    /* Error handling */
    @SuppressLint("SetTextI18n")
    private void appendConnectionError(String error) {
        // Keeps earlier text and adds the new error on its own line.
        mConnectionErrorLabel.setText(mConnectionErrorLabel.getText() + "\n" + error);
    }

    private static void showJwtReceivedAlert(Activity activity, LocaleContext localeContext) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(localeContext.getString(R.string.ui_jwt_received_alert_message));
        builder.setPositiveButton(localeContext.getString(R.string.ui_jwt_received_alert_button),
                (dialog, id) -> System.exit(0));
        builder.setOnCancelListener(dialog -> System.exit(0));
        builder.create().show();
    }

    private static void showStorageLocationChangeAlert(
            UserProfile userProfile,
            Activity activity,
            LocaleContext localeContext
    ) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(localeContext.getString(R.string.ui_data_storage_missing_sd_alert_title));
        builder.setMessage(localeContext.getString(R.string.ui_data_storage_missing_sd_alert_message));

        builder.setPositiveButton(
                localeContext.getString(R.string.ui_neutral_button_title),
                (dialog, which) -> setStorageLocationToInternal(userProfile, activity)
        );

        // Cancelling applies the same internal-storage switch as the button, so dismissing the
        // alert cannot skip it.
        builder.setOnCancelListener(dialog -> setStorageLocationToInternal(userProfile, activity));
        builder.create().show();
    }

    /**
     * Public and static so the dialog click-listener class in this package can call it with the
     * profile and activity it holds.
     */
    public static void setStorageLocationToInternal(UserProfile userProfile, Activity activity) {
        SettingsPageInteractor.setStorageLocation(
                userProfile,
                StorageOption.INTERNAL,
                activity
        );
    }

    private void startAccountPickerActivity() {
        startActivity(new Intent(this, AccountPickerActivity.class));
        // Finishing here means back navigation does not return to the splash screen.
        finish();
    }

    private void startLibraryActivity() {
        startLibraryActivity(false);
    }

    private void startPreviewInitialActivity() {
        if (mUserProfile == null) {
            return;
        }

        // An authenticated user goes straight to the account picker; otherwise sign-in runs and
        // onActivityResult continues on success.
        if (mUserProfile.isAuthenticated()) {
            startAccountPickerActivity();
        } else {
            ActivityHelpers.startSignInForResult(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Request code 1 is the sign-in request started from the preview flow
        if (requestCode == 1) {
            // Any other result, such as a cancelled sign-in, leaves this screen open with nothing
            // started.
            if (resultCode == Activity.RESULT_OK) {
                startAccountPickerActivity();
            }
        }
    }

    public void onAppInitializationFailed(String error) {
        // The label is assigned in onCreate before this activity registers as a state listener, so
        // this holds for callbacks reached through that listener.
        Assertions.assertTrue(mConnectionErrorLabel != null);

        if (error == null) {
            // A null error still shows a code, that of LaunchError.UNKNOWN.
            error = LaunchError.UNKNOWN.getCode();
        }

        mConnectionErrorLabel.setText(mLocaleContext.getString(R.string.ui_error_loading_app_data, error));

        // Preview builds attempt the start even after an error, but it still proceeds only if the
        // state is OK by then.
        if (LibraryDeployment.isPreview()) {
            startLibraryActivity();
        }
    }

    public void onAppReadyToLaunch() {
        startLibraryActivity();
    }

    @Override
    public void onAppStateChanged(AppState newState, String errorMessage) {
        switch (newState) {
            case OK:
                onAppReadyToLaunch();
                break;
            case RECOVERABLE_ERROR:
                onAppInitializationFailed(errorMessage);
                break;
            // These states are not expected after registration and are only logged; the launch
            // keeps waiting.
            case UNINITIALIZED:
            case SD_CARD_MISSING:
            case WAITING:
                Log.warn("Unexpected state: " + newState);
                break;
        }
    }

    /**
     * The guards run in order: pending login, already started, blocked by an alert, then state.
     * For example, with no flag set and state WAITING the call does nothing, and a later OK
     * callback starts the library.
     */
    private void startLibraryActivity(Boolean fromExternalLogin) {
        if (mWaitForLogin) {
            return;
        }

        if (mLibraryActivityStarted) {
            return;
        }

        if (mShouldNotStartApp) {
            return;
        }

        if (mMaggioStandalone.getState() == AppState.OK) {
            // Set before starting the activity so any re-entrant call returns at the second guard.
            mLibraryActivityStarted = true;
            mMaggioStandalone.removeAppStateListener(this);

            onLogChanged("Starting Library Activity");

            final Intent maggioLibraryActivityDefault =
                    LaunchIntentHandlerKt.intentWithExtras(this, getIntent(), mUserProfile.getAppConfig(), fromExternalLogin);
            startActivity(maggioLibraryActivityDefault);
            // Finishing removes the splash screen from the back stack once the library is shown.
            finish();
        }
    }

    /* App launch log */
    @SuppressLint("SetTextI18n")
    @Override
    public void onLogChanged(String text) {
    }

    /* App launch progress */
    @Override
    public void onStepCompleted(int totalNumberOfCompletedSteps) {
        // The progress bar is assigned in onCreate before this activity registers for launch log
        // events.
        Assertions.assertTrue(mLaunchProgressBar != null);

        // Progress may be reported off the main thread, so the view update is posted to the UI
        // thread.
        this.runOnUiThread(() -> {
            // Progress only moves forward: with the bar at 5, a late report of 3 is ignored.
            if (mLaunchProgressBar.getProgress() < totalNumberOfCompletedSteps) {
                mLaunchProgressBar.setProgress(totalNumberOfCompletedSteps, true);
            }
        });
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) { }
}
