/*
 * Turns a Play Billing purchase update into a payload for the dist callback. It classifies the
 * response code, acknowledges a single successful purchase when needed, wraps the purchase's
 * original JSON under a type key and delivers the result on the UI executor. Any error in that
 * chain ends in purchaseProcessingFailed.
 */
@file:JvmName("ProcessPurchase")

package fi.selbenix.maggio.library.billing.operations

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase

import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.maggio.library.billing.BillingServiceConnector
import fi.selbenix.maggio.library.billing.InAppBillingProduct
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import org.json.JSONArray
import org.json.JSONObject

private fun acknowledgePurchaseIfNeeded(client: BillingClient, result: BillingResult, purchase: Purchase): Single<BillingResult> {
    // Purchases that are already acknowledged skip the acknowledge call and pass the incoming
    // result through unchanged.
    return if (purchase.isAcknowledged) {
        Single.just(result)
    } else {
        acknowledgePurchase(client, purchase)
    }
}

fun preCheckPurchaseResult(result: BillingResult?): PurchasePreCheckResult {
    // A null result and a code with no enum entry both map to FAILED.
    return result?.responseCode?.let(PurchasePreCheckResult.Companion::fromInt)
        ?: PurchasePreCheckResult.FAILED
}

fun processPurchaseForDist(
    billingClient: BillingClient,
    inAppBillingProduct: InAppBillingProduct,
    billingResult: BillingResult,
    list: List<Purchase>?,
    processPurchaseResult: DistProcessPurchaseResult,
) {
    // Null, empty and multi-purchase lists return without calling any callback.
    if (list?.size != 1) {
        return
    }

    when (preCheckPurchaseResult(billingResult)) {
        PurchasePreCheckResult.CANCELED ->
            processPurchaseResult.purchaseCanceled()
        PurchasePreCheckResult.OK -> {
            val purchase = list[0]
            val observable = acknowledgePurchaseIfNeeded(billingClient, billingResult, purchase)
                .map { purchaseJson(purchase, inAppBillingProduct) }
                .observeOn(Schedulers.from(ExecutorPool.uiExecutor))
            observable.subscribeBy(
                onError = {
                    processPurchaseResult.purchaseProcessingFailed()
                },
                onSuccess = {
                    processPurchaseResult.purchaseProcessedForDist(it)
                },
            )
        }
        else ->
            processPurchaseResult.purchaseProcessingFailed()
    }
}

private fun purchaseJson(purchase: Purchase, inAppBillingProduct: InAppBillingProduct): String {
    val purchaseJson = JSONObject(purchase.originalJson)
    val array = JSONArray().apply {
        put(purchaseJson)
    }
    val resultJson = JSONObject()
    val typeString = BillingServiceConnector.getDistKeyForType(inAppBillingProduct.type)
    // Throwing here inside map fails the Single, which reaches onError and so
    // purchaseProcessingFailed. On success the output looks like {"<key>": [<original purchase
    // JSON>]}.
    if (typeString.isNullOrBlank()) {
        throw Exception("Invalid type")
    }
    resultJson.put(typeString, array)

    return resultJson.toString()
}
