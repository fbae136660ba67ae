/*
 * Holds one verified subscription period together with its purchase identifiers and receipt.
 */
package fi.selbenix.maggio.library.entitlements

import java.util.Date

data class SubscriptionProduct(
    val productId: String,
    val start: Date,
    val end: Date,
    val purchaseToken: String,
    val orderId: String,
    val receipt: String,
    val originalPurchaseDate: Date,
) {
    val hasExpired: Boolean get() = end < Date()
    /**
     * Both bounds are strict, so at the exact end instant a subscription is neither expired nor
     * valid.
     */
    fun isValid(): Boolean = Date().let { start < it && end > it }
}
