/*
 * On a failed launch, reports the error message (or the unknown-error code when it has none) to
 * the listener and schedules continueLaunch again after five seconds.
 */
package fi.selbenix.maggio.library

import fi.selbenix.common.Log

class LaunchRetryHandler(private val app: MaggioStandaloneApp) : (Exception) -> Unit {
    override fun invoke(it: Exception) {
        Log.error("Could not get everything required for launch, retrying")

        app.appLaunchListener?.onAppInitializationFailed(
                it.message ?: LaunchError.UNKNOWN.code,
        )

        app.assetPackDownloadRetryHandler.postDelayed(
                { app.continueLaunch() },
                5000,
        )//5 sec
    }
}
