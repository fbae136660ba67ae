/*
 * Holds one in-app purchase record; only packageName, productId and purchaseToken are required,
 * and the other fields default to false, null or 0.
 */
package fi.selbenix.maggio.library.billing

data class InAppBillingPurchase(
    val autoRenewing: Boolean = false,
    val orderId: String? = null,
    val packageName: String,
    val productId: String,
    val purchaseTime: Long? = null,
    val purchaseState: Int? = 0,
    val developerPayload: String? = null,
    val purchaseToken: String,
)
