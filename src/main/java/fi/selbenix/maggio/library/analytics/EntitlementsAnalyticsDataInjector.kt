package fi.selbenix.maggio.library.analytics

import fi.selbenix.maggio.library.entitlements.AnalyticsEntitlements
import fi.selbenix.maggio.library.entitlements.EntitlementsWorkerEntitlementsProvider
import fi.selbenix.maggio.library.event.LibraryAnalytics

/**
 * Puts the user's entitlements and address from the entitlements worker on every event; with no
 * data they are taken off again.
 */
class EntitlementsAnalyticsDataInjector : EntitlementsWorkerEntitlementsProvider.EntitlementsAnalyticsDataListener {
    private var userKeys: List<String> = emptyList()

    override fun analyticsDataUpdated(analyticsData: AnalyticsEntitlements?) {
        userKeys.forEach { LibraryAnalytics.removeExternalAttribute(it) }
        if (analyticsData == null) {
            LibraryAnalytics.removeExternalAttribute(ENTITLEMENTS)
            userKeys = emptyList()
            return
        }
        val user = (analyticsData.user ?: emptyMap<Any?, Any?>()).entries
            .filter { it.key is String && it.value != null }
            .associate { "user.${it.key}" to it.value!! }
        userKeys = user.keys.toList()
        LibraryAnalytics.addExternalAttributes(user + (ENTITLEMENTS to analyticsData.entitlements.joinToString(",")))
    }

    private companion object {
        const val ENTITLEMENTS = "Entitlements"
    }
}
