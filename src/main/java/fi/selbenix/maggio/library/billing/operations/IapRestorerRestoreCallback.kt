/*
 * Reports the result of a Maggio restore to the user. On success it shows the success toast and,
 * if the activity implements IssueSync, passes the restored purchase info to syncIssues. On
 * failure it shows the failure toast.
 */
package fi.selbenix.maggio.library.billing.operations

import android.app.Activity
import android.content.Context

import fi.selbenix.maggio.library.ui.IssueSync

internal class IapRestorerRestoreCallback(
    private val successRestoringMessage: (Context) -> Unit,
    private val activity: Activity,
    private val failRestoreMessage: (Context) -> Unit,
) : RestorePurchases.RestorePurchasesResult {
    override fun restoredSuccessfully(purchaseInfo: String) {
        successRestoringMessage(activity)
        if (activity is IssueSync) {
            (activity as IssueSync).syncIssues(purchaseInfo)
        }
    }

    override fun restoreFailed() {
        failRestoreMessage(activity)
    }
}
