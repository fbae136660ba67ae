/*
 * Holds the parsed result of an entitlements worker call. The response function wraps the
 * top-level parser so any parse exception is logged and turned into null, which the network
 * gateway treats as a parse failure.
 */
package fi.selbenix.maggio.library.entitlements

import fi.selbenix.common.Log
import fi.selbenix.common.appconfig.AlertDescription
import java.util.Date

data class EntitlementsWorkerResponse(
    val entitlements: AccessEntitlements,
    val expiryDate: Date?,
    val refreshedToken: String?,
    val jwt: String,
    val analytics: AnalyticsEntitlements?,
    val analyticsData: Map<*, *>?,
    val alerts: List<AlertDescription>
) {
    companion object {
        /**
         * Create response from JSON response.
         */
        fun response(data: String): EntitlementsWorkerResponse? {
            return try {
                entitlementsWorkerResponse(data)
            } catch (exception: Exception) {
                Log.error(exception)
                null
            }
        }
    }
}
