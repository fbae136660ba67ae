@file:JvmName("ParseProductDetails")

package fi.selbenix.maggio.library.billing.operations

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetails
import fi.selbenix.maggio.library.billing.InAppBillingProduct

/**
 * Null unless the query answered OK; entries that are not SKU details are skipped.
 */
fun parseProductResult(responseCode: Int, details: List<*>): ArrayList<InAppBillingProduct>? {
    if (responseCode != BillingClient.BillingResponseCode.OK) {
        return null
    }
    return details.filterIsInstance<SkuDetails>().mapTo(ArrayList()) {
        InAppBillingProduct(it.sku, it.type, it.title, it.price, it.description, it)
    }
}
