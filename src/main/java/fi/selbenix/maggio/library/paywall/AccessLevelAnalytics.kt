/*
 * Keeps the analytics external attributes in line with the reader's access level. It sets them
 * once on construction and again whenever the entitlements provider reports new access
 * information. "AccessLevel" is always set. "AllAccessEntitlementSource" is set only for
 * all-access and removed otherwise. The level comes from the optional paywall, and the entitlement
 * source comes from the provider's identifier.
 */
package fi.selbenix.maggio.library.paywall

import fi.selbenix.editions.internal.entitlements.EntitlementsSource
import fi.selbenix.editions.internal.entitlements.IssueAccess
import fi.selbenix.editions.internal.entitlements.IssueAccessInformationProvider
import fi.selbenix.maggio.library.event.LibraryAnalytics
import fi.selbenix.maggio.library.news.analytics.NewsEventAccessLevel
import fi.selbenix.maggio.library.news.analytics.NewsEventAllAccessEntitlementSource

class AccessLevelAnalytics(
    private val entitlementsProvider: IssueAccessInformationProvider,
    private val paywall: NewsPaywall?
) {
    /**
     * The when is used as an expression, so it must cover every EntitlementsSource value to
     * compile, mapping each to the same-named analytics source.
     */
    private fun accessEntitlementSource(): NewsEventAllAccessEntitlementSource {
        return when (entitlementsProvider.identifier) {
            EntitlementsSource.LOGIN -> NewsEventAllAccessEntitlementSource.LOGIN
            EntitlementsSource.IAP -> NewsEventAllAccessEntitlementSource.IAP
            EntitlementsSource.NONE -> NewsEventAllAccessEntitlementSource.NONE
        }
    }
    /**
     * The first update runs before the listener is registered, so the attributes exist from
     * construction rather than only after the first entitlements change.
     */
    init {
        updateAccessLevelAnalytics()
        listenToEntitlementsChanges()
    }

    private fun listenToEntitlementsChanges() {
        entitlementsProvider.addAccessInformationUpdatesListener(object : IssueAccessInformationProvider.Listener {
            override fun issueAccessInformationProviderDidUpdateAccessInformation(issueAccessInformationProvider: IssueAccessInformationProvider) {
                updateAccessLevelAnalytics()
            }

            // Update failures are ignored, so the attributes keep their last values.
            override fun issueAccessInformationUpdateDidFailWithError(issueAccessInformationProvider: IssueAccessInformationProvider, e: Exception) {}
        })
    }

    private fun updateAccessLevelAnalytics() {
        val accessLevel = accessLevel()
        run {
            val analyticsValue = accessLevel.analyticsValue
            LibraryAnalytics.addExternalAttributes(mapOf("AccessLevel" to analyticsValue))
        }
        when (accessLevel) {
            NewsEventAccessLevel.ALL_ACCESS_ENTITLEMENT -> {
                val analyticsValue = allAccessEventSource().analyticsValue
                LibraryAnalytics.addExternalAttributes(mapOf("AllAccessEntitlementSource" to analyticsValue))
            }
            else -> {
                LibraryAnalytics.removeExternalAttribute("AllAccessEntitlementSource")
            }
        }
    }

    /**
     * With no paywall the result is NO_ACCESS. With a paywall that does not report HAS_ACCESS, the
     * result is METERED_ACCESS, whatever the entitlements say.
     */
    fun accessLevel(): NewsEventAccessLevel {
        if (paywall?.hasAccessToEverything() == IssueAccess.HAS_ACCESS) {
            return NewsEventAccessLevel.ALL_ACCESS_ENTITLEMENT
        } else if (paywall != null) {
            return NewsEventAccessLevel.METERED_ACCESS
        }
        return NewsEventAccessLevel.NO_ACCESS
    }

    /**
     * Calls accessLevel again and so queries the paywall a second time; only all-access reports
     * the provider's source.
     */
    fun allAccessEventSource(): NewsEventAllAccessEntitlementSource {
        return when (accessLevel()) {
            NewsEventAccessLevel.ALL_ACCESS_ENTITLEMENT -> accessEntitlementSource()
            else -> NewsEventAllAccessEntitlementSource.NONE
        }
    }
}
