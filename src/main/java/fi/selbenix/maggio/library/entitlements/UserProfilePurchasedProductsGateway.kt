/*
 * Process-wide gateway that reads and writes purchased product descriptions on whichever
 * UserProfile was last passed to configure. Before configure is called, getPurchasedProducts
 * returns null and setPurchasedProducts does nothing, which callers can detect with isConfigured.
 */
package fi.selbenix.maggio.library.entitlements

import fi.selbenix.maggio.library.UserProfile

object UserProfilePurchasedProductsGateway: PurchasedProductsGateway {
    private var userProfile: UserProfile? = null

    fun configure(userProfile: UserProfile) {
        this.userProfile = userProfile
    }

    override fun getPurchasedProducts(): InAppPurchaseDescriptions? = userProfile?.inAppPurchaseDescriptions
    override fun setPurchasedProducts(iapDescriptions: InAppPurchaseDescriptions?) {
        userProfile?.inAppPurchaseDescriptions = iapDescriptions
    }

    fun isConfigured() = userProfile != null
}
