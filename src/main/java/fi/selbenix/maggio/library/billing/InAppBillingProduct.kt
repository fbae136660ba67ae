package fi.selbenix.maggio.library.billing

import com.android.billingclient.api.SkuDetails

/**
 * A store product as the billing client describes it. The SKU details are kept because a purchase
 * flow is launched with them.
 */
class InAppBillingProduct(
    @JvmField val identifier: String,
    @JvmField val type: String,
    @JvmField val title: String,
    @JvmField val price: String,
    @JvmField val description: String,
    val skuDetails: SkuDetails,
) {
    @set:JvmName("setIsBundleProduct")
    var isBundleProduct: Boolean = false
}
