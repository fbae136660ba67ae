/*
 * Runs each of two automatic purchase restores at most once per process, tracked by flags in the
 * companion object that every instance shares. The first restore opens a billing service
 * connection, asks it to restore purchases, reports the result through a callback and then
 * disposes the connection. The second asks a purchase manager to restore, but only when a paywall
 * exists and does not already grant full access. invalidate disposes any connection that is still
 * open.
 */
package fi.selbenix.maggio.library.billing.operations

import android.content.Context
import fi.selbenix.editions.internal.entitlements.IssueAccess
import fi.selbenix.maggio.library.billing.BillingServiceConnector
import fi.selbenix.maggio.library.billing.PurchaseManager
import fi.selbenix.maggio.library.paywall.NewsPaywall
import fi.selbenix.maggio.library.paywall.NewsPaywallHolder

class AutomaticIapRestorer(private val isIapEnabled: Boolean, private val context: Context) {
    private val newsPaywall: NewsPaywall? = NewsPaywallHolder.getPaywall()
    private var billingServiceConnector: BillingServiceConnector? = null
    /**
     * Set to true when restorePaywallPurchases starts a restore; nothing in this class resets it.
     */
    var restoringPaywallPurchasesAutomatically: Boolean = false

    private fun unbindBillingServiceConnector() {
        billingServiceConnector?.dispose()
        billingServiceConnector = null
    }

    fun invalidate() {
        unbindBillingServiceConnector()
    }

    fun restoreMaggioPurchases(callback: (String?) -> Unit) {
        if (isIapEnabled && !automaticMaggioPurchasesRestorePerformed) {
            // The flag is set before connecting, so a restore that fails is not retried by later
            // calls.
            automaticMaggioPurchasesRestorePerformed = true
            billingServiceConnector = BillingServiceConnector(
                context = context,
                onPurchasesUpdated = { _, _ -> },
                onBillingConnected = {
                    billingServiceConnector?.restorePurchasesForDist(object :
                        RestorePurchases.RestorePurchasesResult {
                        override fun restoredSuccessfully(purchaseInfo: String) {
                            when {
                                // A blank result is reported as null, the same as a failure.
                                purchaseInfo.isNotBlank() -> callback(purchaseInfo)
                                else -> callback(null)
                            }
                            unbindBillingServiceConnector()
                        }

                        override fun restoreFailed() {
                            callback(null)
                            unbindBillingServiceConnector()
                        }
                    }
                    )
                }
            )
        } else {
            callback(null)
        }
    }

    fun restorePaywallPurchases(purchaseManager: PurchaseManager) {
        if (automaticPaywallPurchasesRestorePerformed) {
            return
        }

        val paywall: NewsPaywall = newsPaywall ?: return
        if (paywall.hasAccessToEverything() == IssueAccess.HAS_ACCESS) {
            return
        }

        // The flag is set only after the paywall checks pass, so a later call can still restore if
        // a paywall appears or full access is lost.
        automaticPaywallPurchasesRestorePerformed = true
        restoringPaywallPurchasesAutomatically = true
        purchaseManager.restorePurchases()
    }

    companion object {
        private var automaticMaggioPurchasesRestorePerformed = false
        private var automaticPaywallPurchasesRestorePerformed = false
    }
}
