/*
 * Lets library code ask the hosting activity to sync issues, with purchase details when there are
 * any.
 */
package fi.selbenix.maggio.library.ui

/** Implemented by the activity that syncs issues after a purchase or restore. */
interface IssueSync {
    fun syncIssues(purchaseDetails: String?)
}
