/*
 * Lets a caller ask a library page to bring an issue, given by uuid, into view.
 */
package fi.selbenix.maggio.library.ui

/** A page that can scroll to show a given issue. */
interface IssueViewDisplayer {
    fun scrollToDisplayIssue(uuid: String)
}
