/*
 * Wraps the billing client's callback-based acknowledge call in RxJava Singles, one per purchase,
 * and merges a list of them into a single Single that succeeds only when every acknowledgement has
 * succeeded.
 */
package fi.selbenix.maggio.library.billing.operations

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import io.reactivex.Single
import io.reactivex.SingleEmitter

fun acknowledgePurchase(billingClient: BillingClient, purchase: Purchase): Single<BillingResult> {
    // The request is sent only when the Single is subscribed to, and each new subscription sends
    // it again.
    return Single.create { emitter: SingleEmitter<BillingResult> ->
        val token = purchase.purchaseToken
        val acknowledgePurchaseParams = AcknowledgePurchaseParams
            .newBuilder()
            .setPurchaseToken(token)
            .build()
        billingClient.acknowledgePurchase(
            acknowledgePurchaseParams
        ) { result: BillingResult ->
            if (result.responseCode == BillingResponseCode.OK) {
                emitter.onSuccess(result)
            } else {
                // Any response code other than OK becomes an error that carries the numeric code.
                emitter.onError(Exception("response code: ${result.responseCode}"))
            }
        }
    }
}

fun acknowledgePurchases(billingClient: BillingClient, purchases: List<Purchase>): Single<Unit> {
    // zip fails as soon as any one acknowledgement fails; fetchPurchases only calls this with a
    // non-empty list.
    return Single.zip(purchases.map { acknowledgePurchase(billingClient, it) }) {}
}
