/*
 * Builds the combined provider once, with a lambda that asks each holder again on every call, so
 * missing or unconfigured sources are left out until they appear. The list order is worker, IAP
 * verify, dist. That order decides which source's identifier wins when several grant everything.
 */
package fi.selbenix.maggio.library.entitlements

import fi.selbenix.editions.internal.entitlements.DistEntitlementsProviderHolder
import fi.selbenix.editions.internal.entitlements.IssueAccessInformationProvider

/**
 * The one combined provider: the entitlements worker, IAP verify and dist entitlements, each once
 * it is configured.
 */
object MultiEntitlementsProviderHolder {
    @get:JvmName("multiEntitlementsProvider")
    val multiEntitlementsProvider: MultiEntitlementsProvider = MultiEntitlementsProvider {
        listOfNotNull<IssueAccessInformationProvider>(
            EntitlementsWorkerEntitlementsProviderHolder.nullableEntitlementsWorkerEntitlementsProvider(),
            if (IapVerifyEntitlementsProviderHolder.isConfigured()) IapVerifyEntitlementsProviderHolder.iapVerifyEntitlementsProvider else null,
            DistEntitlementsProviderHolder.getDistEntitlementsProvider(),
        )
    }

    fun getMultiEntitlementsProvider(): MultiEntitlementsProvider = multiEntitlementsProvider
}
