package fi.selbenix.maggio.library.billing

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import fi.selbenix.common.Log
import fi.selbenix.maggio.library.billing.operations.DistProcessPurchaseResult
import fi.selbenix.maggio.library.billing.operations.FetchAllPurchasesResult
import fi.selbenix.maggio.library.billing.operations.ProductDetails
import fi.selbenix.maggio.library.billing.operations.RestorePurchases
import fi.selbenix.maggio.library.billing.operations.fetchAllPurchases as fetchAllPurchasesWith
import fi.selbenix.maggio.library.billing.operations.processPurchaseForDist as processPurchaseForDistWith

/**
 * Owns one billing client connection. onBillingConnected runs once the connection is set up;
 * every purchase update goes to onPurchasesUpdated.
 */
class BillingServiceConnector(
    context: Context,
    onPurchasesUpdated: PurchasesUpdatedListener,
    onBillingConnected: Runnable,
) {
    private val billingClient: BillingClient = BillingClient.newBuilder(context)
        .setListener(onPurchasesUpdated)
        .enablePendingPurchases()
        .build()

    init {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    onBillingConnected.run()
                } else {
                    Log.error("Billing setup failed: ${billingResult.responseCode}")
                }
            }

            override fun onBillingServiceDisconnected() {
                Log.warn("Billing service disconnected")
            }
        })
    }

    fun dispose() {
        billingClient.endConnection()
    }

    fun fetchAllPurchases(listener: FetchAllPurchasesResult) {
        fetchAllPurchasesWith(billingClient, listener)
    }

    fun updateProductDetails(type: String, productIds: ArrayList<String>, listener: ProductDetails.UpdateProductsResult) {
        ProductDetails.updateProductDetails(billingClient, type, productIds, listener)
    }

    fun processPurchaseForDist(product: InAppBillingProduct, result: BillingResult, purchases: List<Purchase>?, listener: DistProcessPurchaseResult) {
        processPurchaseForDistWith(billingClient, product, result, purchases, listener)
    }

    fun restorePurchasesForDist(listener: RestorePurchases.RestorePurchasesResult) {
        RestorePurchases.restorePurchasesForDist(billingClient, listener)
    }

    /**
     * True when the store accepted the request to show its purchase flow; the outcome comes later
     * through onPurchasesUpdated.
     */
    fun startPurchase(activity: Activity, product: InAppBillingProduct): Boolean {
        val params = BillingFlowParams.newBuilder().setSkuDetails(product.skuDetails).build()
        return billingClient.launchBillingFlow(activity, params).responseCode == BillingClient.BillingResponseCode.OK
    }

    companion object {
        /**
         * The key under which the dist backend expects purchases of a type, as in
         * restorePurchasesForDist.
         */
        @JvmStatic
        fun getDistKeyForType(type: String?): String? = when (type) {
            BillingClient.SkuType.INAPP -> "singles"
            BillingClient.SkuType.SUBS -> "subscriptions"
            else -> null
        }
    }
}
