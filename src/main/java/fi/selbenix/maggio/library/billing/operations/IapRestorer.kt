/*
 * Restores purchases through two optional paths, chosen by the two flags: the Maggio path hands
 * the billing connector a callback that shows a toast, and the news paywall path asks the purchase
 * manager to restore. A local flag records whether either path started. If neither did, and an
 * activity exists, the failure toast is shown at the end.
 */
package fi.selbenix.maggio.library.billing.operations

import android.app.Activity
import android.content.Context
import android.widget.Toast

import com.ctinsider.newsapp.R

import fi.selbenix.editions.internal.entitlements.IssueAccess
import fi.selbenix.editions.internal.util.LocaleContext
import fi.selbenix.editions.internal.util.LocaleContextHolder
import fi.selbenix.maggio.library.billing.BillingServiceConnector
import fi.selbenix.maggio.library.billing.PurchaseManager
import fi.selbenix.maggio.library.paywall.NewsPaywall
import fi.selbenix.maggio.library.paywall.NewsPaywallHolder

class IapRestorer(
    private val isMaggioEnabled: Boolean,
    private val isNewsPaywallEnabled: Boolean,
    private val purchaseManager: PurchaseManager?,
    private val activityProvider: () -> Activity?,
) {

    /**
     * The locale context and paywall are read from their holders once, at construction, so later
     * changes to the holders are not seen by this instance.
     */
    private val localeContext: LocaleContext = LocaleContextHolder.localeContext
    private val newsPaywall: NewsPaywall? = NewsPaywallHolder.paywall
    /**
     * The connector is built only if an activity exists at construction time, and it gets no-op
     * callbacks. When it is null, the Maggio restore call below does nothing.
     */
    private val billingServiceConnector: BillingServiceConnector? = activityProvider()?.let {
        BillingServiceConnector(
            it,
            { _, _ -> },
            { },
        )
    }

    fun restorePurchases() {
        val activity = activityProvider()
        val successRestoringMessage: (Context) -> Unit = {
            Toast.makeText(
                it,
                localeContext.getString(R.string.ui_restore_successful),
                Toast.LENGTH_LONG,
            ).show()
        }
        val failRestoreMessage: (Context) -> Unit = {
            Toast.makeText(it, localeContext.getString(R.string.ui_detail_error_restore), Toast.LENGTH_LONG).show()
        }

        // This stays false only when no path started, which is the one case where the closing
        // failure toast appears.
        var isShowingRestoredMessage = false
        if (isMaggioEnabled && activity != null) {
            billingServiceConnector?.restorePurchasesForDist(
                IapRestorerRestoreCallback(
                    successRestoringMessage,
                    activity,
                    failRestoreMessage,
                )
            )
            // The flag is set even when the connector is null, because the safe call is skipped
            // silently.
            isShowingRestoredMessage = true
        }
        if (isNewsPaywallEnabled) {
            // A missing paywall returns at once, with no toast.
            newsPaywall?.let {
                // A user who already has full access gets no restore and no toast. The early
                // return also skips the fallback failure message.
                if (it.hasAccessToEverything() == IssueAccess.HAS_ACCESS) {
                    return
                }
                if (purchaseManager != null) {
                    purchaseManager.restorePurchases()
                }
                isShowingRestoredMessage = true
            } ?: return
        }

        if (!isShowingRestoredMessage && activity != null) {
            failRestoreMessage(activity)
        }
    }
}
