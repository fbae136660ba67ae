/*
 * Carries out the actions the settings page triggers: sign-in and sign-out, purchase restore,
 * navigation to the privacy, push, legal and account-picker screens, sending debug info, and
 * changing the storage location. Collaborators are read once from holder objects at construction.
 * Several of them may be null and are then skipped through safe calls. Sign-out tears down sync,
 * config updates, stored issues, signed-in flags, authorization, entitlements and the issue cache.
 * A storage change first asks for confirmation, then the companion switches the location, deletes
 * the issue cache, clears ETags and restarts the app.
 */
package fi.selbenix.maggio.library.ui

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import com.ctinsider.newsapp.R
import fi.selbenix.common.Helpers
import fi.selbenix.common.IOUtils
import fi.selbenix.common.Log
import fi.selbenix.common.StorageOption
import fi.selbenix.editions.internal.entitlements.DistEntitlementsProviderHolder
import fi.selbenix.editions.internal.service.IssueDownloader
import fi.selbenix.editions.internal.service.LibrarySync
import fi.selbenix.editions.internal.util.DataStorage
import fi.selbenix.editions.internal.util.LocaleContext
import fi.selbenix.editions.internal.util.LocaleContextHolder
import fi.selbenix.maggio.library.AppUtils
import fi.selbenix.maggio.library.LibraryDeployment
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.billing.operations.IapRestorerHolder
import fi.selbenix.maggio.library.entitlements.EntitlementsWorkerEntitlementsProviderHolder
import fi.selbenix.maggio.library.event.LibraryAnalytics
import fi.selbenix.maggio.library.login.ui.WebViewActivity
import fi.selbenix.maggio.library.model.AppInfoProviderHolder
import fi.selbenix.maggio.library.preview.ui.AccountPickerActivity
import fi.selbenix.maggio.library.preview.util.AuthorUtils
import fi.selbenix.maggio.library.service.AppConfigUpdater
import fi.selbenix.maggio.library.util.DebugInfoSender

internal class SettingsPageInteractor(
    private val activity: Activity,
    private val librarySync: LibrarySync,
    private val appConfigUpdater: AppConfigUpdater
) {
    /**
     * These values are captured when the interactor is created, so a holder that is set later is
     * not seen by this instance.
     */
    private val localeContext: LocaleContext = LocaleContextHolder.INSTANCE.localeContext
    private val issueDownloader = IssueDownloader
    private val navigationCoordinator = NavigationCoordinatorHolder.navigationCoordinator
    private val debugInfoSender = DebugInfoSender(activity)
    private val screenTracker = ScreenTrackerHolder.screenTracker
    private val distEntitlementsProvider =
        DistEntitlementsProviderHolder.distEntitlementsProvider
    private val iapRestorer = IapRestorerHolder.iapRestorer

    fun onDestroy() {
    }

    fun doSignOut(userProfile: UserProfile) {
        SettingsPageAnalyticsHelper.onUserTouchedLogoutButton()
        // The logout page is launched before any local state below is cleared, while the profile's
        // app config is still read as is.
        startLogoutActivityIfNeeded(userProfile)

        librarySync.cancelUpdates()
        appConfigUpdater.cancelUpdates()
        issueDownloader.deleteAllIssues()
        LibraryAnalytics.setSignedIn(false)
        AppInfoProviderHolder.appInfoProvider?.setSignedIn(false)
        userProfile.clearAuthorization()
        if (EntitlementsWorkerEntitlementsProviderHolder.isConfigured()) {
            EntitlementsWorkerEntitlementsProviderHolder
                .entitlementsWorkerEntitlementsProvider()
                .userSignOut()
        }
        // The cache directory is resolved for the profile's current storage location. A null
        // result means nothing is deleted.
        val appCache =
            DataStorage.issuesCacheDir(activity, userProfile.storageLocation())
        // Deletion runs in the background, so sign-out does not wait for the files to be removed.
        appCache?.let { IOUtils.deleteDirQuietlyInBackground(it, null) }
        // Non-preview builds only notify the dist entitlements provider. Preview builds instead
        // clean up author data and immediately start sign-in again.
        if (!LibraryDeployment.isPreview()) {
            distEntitlementsProvider?.onSignOut()
        }

        if (LibraryDeployment.isPreview()) {
            AuthorUtils.cleanUp(activity)
            ActivityHelpers.startSignInForResult(activity)
        }
    }

    private fun startLogoutActivityIfNeeded(userProfile: UserProfile) {
        val logoutUrl = userProfile.appConfig?.logoutUrl
        // Without a configured logout URL, no logout page is shown and sign-out continues locally
        // only.
        if (logoutUrl != null) {
            val logoutTitle = localeContext.getString(R.string.ui_sign_out_button_title)
            activity.startActivity(
                WebViewActivity.intent(
                    activity = activity,
                    url = logoutUrl,
                    title = logoutTitle
                )
            )
        }
    }

    fun doSignIn() {
        SettingsPageAnalyticsHelper.onUserTouchedLoginButton()
        // The paywall modal is used only when the login view configuration says so. Otherwise the
        // screen change is tracked and the standard sign-in activity is started.
        if (showPaywallLoginView()) {
            navigationCoordinator?.showModalSignInView(null)
        } else {
            screenTracker.currentScreenChanged("UserWantsToSignIn")
            ActivityHelpers.startSignInForResult(activity)
        }
    }

    private fun showPaywallLoginView(): Boolean = firstLoginViewItemIsPaywallSignIn()

    private fun firstLoginViewItemIsPaywallSignIn(): Boolean {
        // A fresh profile is loaded here. If the profile, its app config or its login view
        // configuration is null, the result is false, which falls back to standard sign-in.
        val loginViewConfiguration = UserProfile.newInstance(activity)
            ?.appConfig
            ?.loginViewConfiguration ?: return false
        return loginViewConfiguration.isPaywallSignInConfiguration
    }

    fun doRestorePurchases() {
        // This does nothing when no restorer is configured.
        iapRestorer?.restorePurchases()
    }

    fun doShowPrivacyPolicy() {
        navigationCoordinator?.showPrivacyPolicyFragment()
        SettingsPageAnalyticsHelper.onPrivacyPolicyConsentButtonTapped()
    }

    fun doShowPushNotificationSettings() {
        navigationCoordinator?.showPushNotificationSettingsUI()
    }

    fun doSendDebugInfo() {
        debugInfoSender.sendDebugInfo()
    }

    fun doSwitchAccounts() {
        val intent = Intent(activity, AccountPickerActivity::class.java)
        activity.startActivity(intent)
        // The settings activity is finished after the picker is started, so it is removed from the
        // back stack.
        activity.finish()
    }

    fun openLegalInformationActivity() {
        val legalInformationIntent = Intent(activity, LegalInformationActivity::class.java)
        activity.startActivity(legalInformationIntent)
    }

    fun setStorageLocation(
        userProfile: UserProfile,
        storageLocation: StorageOption,
        cancelCallback: SettingsPageFragment.CancelCallback
    ) {
        // Picking the current location returns early, with no dialog and no cancel callback.
        if (storageLocation == userProfile.storageLocation()) {
            return
        }
        val ab = AlertDialog.Builder(activity)
        ab.setTitle(localeContext.getString(R.string.ui_data_storage_alert_title))
        ab.setMessage(localeContext.getString(R.string.ui_data_storage_alert_message))
        // Only confirmation performs the switch, through the companion method that restarts the
        // app.
        ab.setPositiveButton(
            localeContext.getString(R.string.ui_data_storage_alert_positive)
        ) { _, _ ->
            setStorageLocation(userProfile, storageLocation, activity)
        }
        // Both the negative button and dismissing the dialog call onCancel, so the caller hears
        // about every declined change.
        ab.setNegativeButton(
            localeContext.getString(R.string.ui_data_storage_alert_negative)
        ) { _, _ -> cancelCallback.onCancel() }
        ab.setOnCancelListener {
            cancelCallback.onCancel()
        }
        // If showing the dialog throws, the error is only logged, and neither the switch nor the
        // cancel callback happens.
        try {
            ab.create().show()
        } catch (ex: Exception) {
            Log.error(ex)
        }
    }

    /**
     * JvmStatic exposes setStorageLocation as a static method to Java callers.
     */
    companion object {
        // Switches storage, wipes cached issue data and restarts the app.
        @JvmStatic
        fun setStorageLocation(
            userProfile: UserProfile,
            storageLocation: StorageOption,
            activity: Activity
        ) {
            // The location is stored before the data is cleared, and the restart comes last, so
            // the app relaunches using the new location.
            userProfile.setStorageLocation(storageLocation)
            clearAndDeleteAppData(userProfile, activity)
            AppUtils.restartApp(activity)
        }

        private fun clearAndDeleteAppData(userProfile: UserProfile, activity: Activity) {
            val appCache =
                DataStorage.issuesCacheDir(activity, userProfile.storageLocation())
            if (appCache != null) {
                // Unlike sign-out, this deletion is synchronous, so it finishes before the restart
                // below.
                Helpers.deleteDirectory(appCache)
            } else {
                Log.error("issues cache dir is null for some reason")
            }

            // ETags are cleared even when the cache directory was null.
            userProfile.clearETags()
        }
    }
}
