/*
 * Sits between the purchase manager and the paywall pages. Product lists arrive through the Events
 * callbacks and are looked up by identifier when a page asks to buy. A started purchase is
 * remembered, so a failure, cancel or processing error is reported to the error listener for that
 * product. Completed purchases and restores are stored as the user's purchased products and
 * verified, after which onUpdateIapProductsCallback tells the page to refresh; restore results
 * also go to restoreNotifier.
 */
package fi.selbenix.maggio.library.paywall

import fi.selbenix.maggio.library.billing.InAppBillingProduct
import fi.selbenix.maggio.library.billing.PurchaseManager
import fi.selbenix.maggio.library.entitlements.IapVerifyEntitlementsProviderHolder
import fi.selbenix.maggio.library.entitlements.InAppPurchaseDescriptions
import fi.selbenix.maggio.library.entitlements.UserProfilePurchasedProductsGateway

/**
 * Receives the purchase manager's events for the paywall pages: keeps the store products, stores
 * fetched purchases and has them verified, and reports purchase errors and restore results.
 * isNotRestoringAutomatically is false while an automatic restore runs; restoreNotifier gets the
 * restored descriptions and whether the restore failed.
 */
class PaywallIapContext(
    private val isNotRestoringAutomatically: () -> Boolean,
    private val restoreNotifier: (InAppPurchaseDescriptions?, Boolean) -> Unit,
) : PurchaseManager.Events {

    interface PurchaseErrorListener {
        fun onPurchaseError(productIdentifier: String)
    }

    /**
     * Replaced wholesale on each store update and emptied when a fetch fails, so a lookup never
     * returns products from before a failed fetch.
     */
    private var singleProducts: List<InAppBillingProduct> = emptyList()
    private var subscriptionProducts: List<InAppBillingProduct> = emptyList()
    /**
     * Set by onStartPurchase and cleared when the purchase completes or fails, so a failure is
     * reported at most once per purchase.
     */
    private var productBeingPurchased: InAppBillingProduct? = null
    private var purchaseErrorListener: PurchaseErrorListener? = null

    var onUpdateIapProductsCallback: (() -> Unit)? = null

    /**
     * Run when a restore finds at least one subscription.
     */
    var restoredActiveSubscriptionCallback: (() -> Unit)? = null

    /**
     * Asks the supplier on every read, so the value follows the restore as it runs.
     */
    val isAutomaticRestoreRunning: Boolean
        get() = !isNotRestoringAutomatically()

    fun setPurchaseErrorListener(listener: PurchaseErrorListener?) {
        purchaseErrorListener = listener
    }

    /**
     * Single products are searched before subscriptions, so with a duplicate identifier the single
     * product is returned.
     */
    fun productForIdentifier(productIdentifier: String): InAppBillingProduct? =
        (singleProducts + subscriptionProducts).firstOrNull { it.identifier == productIdentifier }

    private fun reportPurchaseError() {
        // Nothing is reported when no purchase is pending, e.g. a second failure event after the
        // first already cleared the product.
        productBeingPurchased?.let { purchaseErrorListener?.onPurchaseError(it.identifier) }
        productBeingPurchased = null
    }

    /**
     * The fetched purchases become the user's purchased products; the IAP verify service then
     * decides what they entitle to.
     */
    private fun storeAndVerify(descriptions: InAppPurchaseDescriptions) {
        UserProfilePurchasedProductsGateway.setPurchasedProducts(descriptions)
        // Without a verify provider the callback runs at once; with one it waits until
        // verification calls back.
        if (IapVerifyEntitlementsProviderHolder.isConfigured()) {
            IapVerifyEntitlementsProviderHolder.iapVerifyEntitlementsProvider.verifyEntitlements {
                onUpdateIapProductsCallback?.invoke()
            }
        } else {
            onUpdateIapProductsCallback?.invoke()
        }
    }

    override fun onSingleProductsUpdating() = Unit

    override fun onSingleProductsReceived(products: List<InAppBillingProduct>) {
        singleProducts = products
        onUpdateIapProductsCallback?.invoke()
    }

    override fun onSingleProductsFailed() {
        // A failed fetch empties the list without invoking onUpdateIapProductsCallback.
        singleProducts = emptyList()
    }

    override fun onSubscriptionProductsUpdating() = Unit

    override fun onSubscriptionProducts(updatedProducts: ArrayList<InAppBillingProduct>) {
        subscriptionProducts = updatedProducts
        onUpdateIapProductsCallback?.invoke()
    }

    override fun onSubscriptionProductsFailed() {
        subscriptionProducts = emptyList()
    }

    // The paywall's manager doesn't process for dist, so these never come.
    override fun onDistRestore(purchases: String) = Unit
    override fun onDistRestoreStarted() = Unit
    override fun onDistRestoreFailed() = Unit
    override fun onPurchaseProcessedForDist(purchasesJson: String) = Unit
    /**
     * A failed processing step is reported like a failed purchase of the pending product.
     */
    override fun onPurchaseProcessingFailed() = reportPurchaseError()

    override fun onStartPurchase(productToPurchase: InAppBillingProduct) {
        productBeingPurchased = productToPurchase
    }

    override fun onStartPurchaseFailed() = reportPurchaseError()

    override fun onPurchaseStarted() = Unit

    override fun onPurchaseCompleted(entitlements: InAppPurchaseDescriptions) {
        // Cleared before storing so a later failure event can't report this finished purchase.
        productBeingPurchased = null
        storeAndVerify(entitlements)
    }

    // A cancelled purchase leaves the product purchasable again, as after an error.
    override fun onPurchaseCanceled() = reportPurchaseError()

    override fun onPurchaseFailed() = reportPurchaseError()

    override fun onRestoreStarted() = Unit

    override fun onRestoreCompleted(entitlements: InAppPurchaseDescriptions) {
        storeAndVerify(entitlements)
        // restoreNotifier runs right after storeAndVerify returns, which can be before
        // verification has called back.
        restoreNotifier(entitlements, false)
        // Only subscriptions trigger the callback; a restore of single products alone does not.
        if (entitlements.subscriptions.isNotEmpty()) {
            restoredActiveSubscriptionCallback?.invoke()
        }
    }

    override fun onRestoreFailed() {
        restoreNotifier(null, true)
    }
}
