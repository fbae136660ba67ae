/*
 * Holds the purchase descriptions for one-time products and subscriptions, and round-trips them
 * through Gson: fromJson reads back the JSON that jsonRepresentation writes.
 */
package fi.selbenix.maggio.library.entitlements

import com.google.gson.Gson

import fi.selbenix.maggio.library.billing.InAppBillingPurchase

data class InAppPurchaseDescriptions(
    val singles: List<InAppBillingPurchase>,
    val subscriptions: List<InAppBillingPurchase>,
) {
    fun jsonRepresentation(): String = Gson().toJson(this)
    val isEmpty get() = singles.isEmpty() && subscriptions.isEmpty()

    companion object {
        fun fromJson(json: String): InAppPurchaseDescriptions = Gson().fromJson(json, InAppPurchaseDescriptions::class.java)
    }
}
