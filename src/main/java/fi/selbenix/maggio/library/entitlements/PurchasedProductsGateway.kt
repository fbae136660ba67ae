/*
 * A storage contract with a nullable get and set, so callers can store an absent value and read it
 * back.
 */
package fi.selbenix.maggio.library.entitlements

/**
 * Where the descriptions of the store purchases last fetched are kept.
 */
interface PurchasedProductsGateway {
    fun getPurchasedProducts(): InAppPurchaseDescriptions?

    fun setPurchasedProducts(iapDescriptions: InAppPurchaseDescriptions?)
}
