/*
 * Holds entitlements with a guaranteed expiry date, built from a worker response. fromResponse
 * copies every field, and when the response has no expiry it sets one to days(1) after the moment
 * of conversion.
 */
package fi.selbenix.maggio.library.entitlements

import fi.selbenix.common.appconfig.AlertDescription
import fi.selbenix.maggio.library.util.days
import java.util.Date

data class ExpiringEntitlements(
    val entitlements: AccessEntitlements,
    val expiryDate: Date,
    val jwt: String?,
    val analytics: AnalyticsEntitlements?,
    val analyticsData: Map<*, *>?,
    val alerts: List<AlertDescription>
) {
    companion object {
        fun fromResponse(response: EntitlementsWorkerResponse) =
            ExpiringEntitlements(
                response.entitlements,
                response.expiryDate ?: Date(Date().time + days(1)),
                response.jwt,
                response.analytics,
                response.analyticsData,
                response.alerts,
            )
    }

    val hasExpired: Boolean
        get() {
            // Counts as expired only when the expiry is strictly earlier than now.
            return expiryDate.before(Date())
        }
}
