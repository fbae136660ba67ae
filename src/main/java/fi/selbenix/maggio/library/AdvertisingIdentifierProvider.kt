/*
 * Looks up the device advertising identifier and its limit-tracking flag on a background executor
 * and returns them through a Kovenant promise, so the caller's thread never waits on the Play
 * Services connection.
 */
package fi.selbenix.maggio.library

import android.content.Context

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException

import fi.selbenix.common.ExecutorPool

import nl.komponents.kovenant.Promise
import nl.komponents.kovenant.deferred

object AdvertisingIdentifierProvider {
    fun advertisingIdentifier(context: Context): Promise<AdvertisingInfo, Exception> {
        val result = deferred<AdvertisingInfo, Exception>()
        ExecutorPool.cpuExecutor.execute {
            try {
                // Second parameter is the connection timeout in milliseconds
                val advertisingInfo = AdvertisingIdClient(context, 30000, false, false)
                // start() connects synchronously, which is why the whole lookup runs inside the
                // executor task.
                advertisingInfo.start()

                val identifier = advertisingInfo.info.id
                val isLimitTrackingEnabled = advertisingInfo.info.isLimitAdTrackingEnabled
                result.resolve(AdvertisingInfo(identifier, isLimitTrackingEnabled))
            } catch (e: GooglePlayServicesNotAvailableException) {
                // Missing Play Services is not treated as a failure: the promise resolves with no
                // identifier and tracking not limited.
                result.resolve(AdvertisingInfo(null, false))
            } catch (e: Exception) {
                result.reject(e)
            }
        }
        return result.promise
    }
}
