/*
 * Keeps one process-wide IapVerifyEntitlementsProvider. configure must run before the getter,
 * which throws otherwise, and isConfigured lets callers check first. Calling configure again
 * replaces the instance, which reloads the cache in its constructor; listeners on the old instance
 * are not carried over.
 */
package fi.selbenix.maggio.library.entitlements

import fi.selbenix.ads.interfaces.IAppdataNetworking
import fi.selbenix.editions.internal.model.IapProducts
import java.io.File
import java.net.URL

object IapVerifyEntitlementsProviderHolder {
    private var _iapVerifyEntitlementsProvider: IapVerifyEntitlementsProvider? = null

    fun configure(
        iapVerifyUrl: URL,
        appdataNetworking: IAppdataNetworking,
        iapProducts: IapProducts,
        purchasedProductsGateway: PurchasedProductsGateway,
        cacheFile: File
    ) {
        _iapVerifyEntitlementsProvider = IapVerifyEntitlementsProvider(
            iapVerifyUrl,
            appdataNetworking,
            iapProducts,
            purchasedProductsGateway,
            cacheFile
        )
    }

    val iapVerifyEntitlementsProvider: IapVerifyEntitlementsProvider
        get() = _iapVerifyEntitlementsProvider ?: throw Exception("class not configured")

    fun isConfigured() = _iapVerifyEntitlementsProvider != null
}
