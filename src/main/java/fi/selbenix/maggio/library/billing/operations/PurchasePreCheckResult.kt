/*
 * Maps Play Billing response codes to an enum, with FAILED as the fallback for any code that has
 * no entry.
 */
package fi.selbenix.maggio.library.billing.operations

import com.android.billingclient.api.BillingClient

enum class PurchasePreCheckResult(val value: Int) {
    OK(BillingClient.BillingResponseCode.OK),
    CANCELED(BillingClient.BillingResponseCode.USER_CANCELED),
    SERVICE_UNAVAILABLE(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE),
    BILLING_UNAVAILABLE(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE),
    ITEM_UNAVAILABLE(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE),
    DEVELOPER_ERROR(BillingClient.BillingResponseCode.DEVELOPER_ERROR),
    ERROR(BillingClient.BillingResponseCode.ERROR),
    ITEM_ALREADY_OWNED(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED),
    ITEM_NOT_OWNED(BillingClient.BillingResponseCode.ITEM_NOT_OWNED),
    /**
     * FAILED is what fromInt returns for an unmapped code, and what preCheckPurchaseResult returns
     * for a null result.
     */
    FAILED(-100);

    companion object {
        /**
         * The map is built once for the class, and each lookup is a single map read. For example,
         * a code absent from the entries above, such as 42, returns FAILED.
         */
        private val map = values().associateBy(PurchasePreCheckResult::value)
        fun fromInt(type: Int) = map[type] ?: FAILED
    }
}
