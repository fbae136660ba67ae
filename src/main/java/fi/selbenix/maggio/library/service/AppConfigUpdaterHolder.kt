/*
 * Holds the single updater built at startup and fails loudly when used before configure.
 */
package fi.selbenix.maggio.library.service

import android.content.Context

import fi.selbenix.editions.internal.service.SyncBroadcaster
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.assetpacks.AssetPackDownloader
import fi.selbenix.maggio.library.io.AppConfigUpdate

/**
 * The app's one AppConfigUpdater; configure() runs once at start (AppSetup).
 */
object AppConfigUpdaterHolder {
    private var appConfigUpdater: AppConfigUpdater? = null

    fun configure(
        context: Context,
        packageName: String,
        userProfile: UserProfile,
        errorReporter: (String, Throwable?) -> Unit,
        syncBroadcaster: SyncBroadcaster,
        appConfigUpdate: AppConfigUpdate,
    ) {
        // The AppConfigUpdate gets its asset-pack downloader before the updater that uses it is
        // built.
        appConfigUpdate.configure(context, AssetPackDownloader())
        appConfigUpdater = AppConfigUpdater(context, packageName, userProfile, errorReporter, syncBroadcaster, appConfigUpdate)
    }

    /**
     * Throws IllegalStateException instead of returning null, so callers need no null checks but
     * must run after configure.
     */
    fun appConfigUpdater(): AppConfigUpdater =
        appConfigUpdater ?: throw IllegalStateException("AppConfigUpdaterHolder is not configured")
}
