/*
 * Holds one process-wide provider, built by configure with UserTokenGateway as the bearer source
 * and a preferences-backed basic auth gateway. The provider loads its cache while no listeners
 * exist. configure therefore hands the cached analytics to a new injector once, then registers
 * that injector and the alerts coordinator for later updates. Before configure runs, use
 * isConfigured or the nullable accessor, because the plain accessor throws. Calling configure
 * again replaces the provider.
 */
package fi.selbenix.maggio.library.entitlements

import android.content.SharedPreferences
import fi.selbenix.ads.interfaces.IAppdataNetworking
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.analytics.EntitlementsAnalyticsDataInjector
import fi.selbenix.maggio.library.ui.EntitlementsAlertsCoordinatorHolder
import java.io.File
import java.net.URL

object EntitlementsWorkerEntitlementsProviderHolder {

    private var entitlementsWorkerEntitlementsProvider: EntitlementsWorkerEntitlementsProvider? = null

    fun configure(entitlementsWorkerUrl: URL,
                  appdataNetworking: IAppdataNetworking,
                  userProfile: UserProfile,
                  preferences: SharedPreferences,
                  cacheFile: File) {
        // UserTokenGateway is configured with the profile before being passed in as the bearer
        // token gateway.
        UserTokenGateway.configure(userProfile)
        entitlementsWorkerEntitlementsProvider =
                EntitlementsWorkerEntitlementsProvider(entitlementsWorkerUrl,
                        appdataNetworking,
                        UserTokenGateway,
                        PreferencesBasicAuthGateway(preferences),
                        cacheFile)

        val entitlementsAnalyticsDataInjector = EntitlementsAnalyticsDataInjector()
        // This is the only delivery of the analytics loaded from cache, since the provider's
        // observer fired before any listener was added.
        entitlementsAnalyticsDataInjector.analyticsDataUpdated(entitlementsWorkerEntitlementsProvider?.getLegacyAnalyticsData())
        entitlementsWorkerEntitlementsProvider?.addAnalyticsDataListener(entitlementsAnalyticsDataInjector)
        entitlementsWorkerEntitlementsProvider?.addAlertsListener(EntitlementsAlertsCoordinatorHolder.entitlementsAlertsCoordinator)

    }

    fun entitlementsWorkerEntitlementsProvider(): EntitlementsWorkerEntitlementsProvider {
        // It throws a plain Exception when configure has not run yet.
        return entitlementsWorkerEntitlementsProvider ?: throw Exception("class not initialized")
    }

    fun nullableEntitlementsWorkerEntitlementsProvider(): EntitlementsWorkerEntitlementsProvider? {
        return entitlementsWorkerEntitlementsProvider
    }

    fun isConfigured(): Boolean = entitlementsWorkerEntitlementsProvider != null

}
