/*
 * Settles the asset-pack download promise from a boolean result, updating the launch listener's
 * step and log before resolving or rejecting it.
 */
package fi.selbenix.maggio.library

import fi.selbenix.common.Log
import nl.komponents.kovenant.Deferred

class AssetPackDownloadResultHandler(
        private val app: MaggioStandaloneApp,
        private val assetPackDownload: Deferred<Unit, Exception>
) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        if (success) {
            app.launchLogListener.onStepCompleted(LaunchCompletedSteps.DOWNLOAD_ASSET_PACK.value)
            app.launchLogListener.onLogChanged("Downloading asset pack, done!")
            assetPackDownload.resolve(Unit)
        } else {
            app.launchLogListener.onLogChanged("Downloading asset pack, failed!")
            Log.error("could not get asset pack")
            // The exception message carries only the asset-pack error code; the log texts above
            // are not passed on with the rejection.
            assetPackDownload.reject(Exception(LaunchError.ASSET_PACK.code))
        }
    }
}
