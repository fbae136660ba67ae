/*
 * Queries the billing client for one-time and subscription purchases in parallel, parses each
 * purchase's JSON into an InAppBillingPurchase, and reports both lists together on the UI executor
 * through a result callback. Unacknowledged purchases are acknowledged, and the query for that
 * type is then run once more. If that second query still finds unacknowledged purchases, the whole
 * fetch fails. Pending purchases are left out of the results.
 */
@file:JvmName("FetchAllPurchases")

package fi.selbenix.maggio.library.billing.operations

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.google.gson.Gson
import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.maggio.library.billing.InAppBillingPurchase
import fi.selbenix.maggio.library.entitlements.InAppPurchaseDescriptions
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.schedulers.Schedulers

fun fetchAllPurchases(billingClient: BillingClient, fetchAllPurchasesResult: FetchAllPurchasesResult) {
    // One Gson instance is shared by both queries and by any re-fetch.
    val gson = Gson()
    // zip waits for both queries; if either one fails, fetchFailed is called and no partial result
    // is delivered.
    Single.zip(
        fetchPurchases(
            billingClient,
            BillingClient.SkuType.INAPP,
            gson
        ),
        fetchPurchases(
            billingClient,
            BillingClient.SkuType.SUBS,
            gson
        )
    ) { inAppProducts, subscriptionProducts ->
        InAppPurchaseDescriptions(
            singles = inAppProducts,
            subscriptions = subscriptionProducts
        )
    }
        .observeOn(Schedulers.from(ExecutorPool.uiExecutor))
        .subscribeBy(
            onError = {
                fetchAllPurchasesResult.fetchFailed()
            },
            onSuccess = {
                fetchAllPurchasesResult.fetchedSuccessfully(it)
            }
        )
}

private fun acknowledgePurchasesAndReFetch(
    billingClient: BillingClient,
    type: String,
    gson: Gson,
    purchases: List<Purchase>
): Single<List<InAppBillingPurchase>> {
    return acknowledgePurchases(billingClient, purchases)
        .flatMap {
            // Passing allowAcknowledge = false limits the chain to one acknowledge-and-refetch
            // round, so a purchase that stays unacknowledged cannot cause endless re-queries.
            fetchPurchases(billingClient, type, gson, allowAcknowledge = false)
        }
}

private fun fetchPurchases(
    billingClient: BillingClient,
    type: String,
    gson: Gson,
    allowAcknowledge: Boolean = true
): Single<List<InAppBillingPurchase>> {
    return Single.create { emitter: SingleEmitter<List<InAppBillingPurchase>> ->
        billingClient.queryPurchasesAsync(
            type,
            PurchasesResponseListener { billingResult, purchases ->
                when (billingResult.responseCode) {
                    BillingResponseCode.OK -> {
                        val productsToReturn = ArrayList<InAppBillingPurchase>()
                        val purchasesToAcknowledge = ArrayList<Purchase>()
                        for (purchase in purchases) {
                            val inAppBillingPurchase = gson.fromJson(purchase.originalJson, InAppBillingPurchase::class.java)
                            // Unacknowledged purchases make this query's results be discarded. For
                            // example, with three purchases of which one is unacknowledged, the
                            // two collected ones are dropped, and the list comes from the re-fetch
                            // after that one purchase is acknowledged.
                            if (!purchase.isAcknowledged) {
                                purchasesToAcknowledge.add(purchase)
                                continue
                            }
                            // Only acknowledged purchases reach this point; those in the PENDING
                            // state are dropped and all others are returned.
                            when (inAppBillingPurchase.purchaseState) {
                                Purchase.PurchaseState.PENDING -> continue
                                else -> productsToReturn.add(inAppBillingPurchase)
                            }
                        }
                        if (purchasesToAcknowledge.isNotEmpty()) {
                            // Acknowledge once, then query again without acknowledging
                            if (allowAcknowledge) {
                                acknowledgePurchasesAndReFetch(
                                    billingClient,
                                    type,
                                    gson,
                                    purchasesToAcknowledge
                                ).subscribeBy(
                                    onSuccess = {
                                        emitter.onSuccess(it)
                                    },
                                    onError = {
                                        emitter.onError(it)
                                    }
                                )
                            } else {
                                // This is reached only on the re-fetch, when purchases are still
                                // unacknowledged after the acknowledge step.
                                emitter.onError(Exception("acknowledging purchases failed"))
                            }
                        } else {
                            emitter.onSuccess(productsToReturn)
                        }
                    }
                    else -> {
                        // Any response code other than OK fails this type's Single, which in turn
                        // fails the combined fetch.
                        emitter.onError(Exception("Could not get purchases for type: $type"))
                    }
                }
            },
        )
    }
}
