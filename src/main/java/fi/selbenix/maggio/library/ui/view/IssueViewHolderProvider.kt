/*
 * Single-method lookup from an issue's UUID to the IssueViewHolder showing it.
 */
package fi.selbenix.maggio.library.ui.view

import fi.selbenix.maggio.library.ui.IssueViewHolder
import java.util.UUID

/** Finds the view holder showing an issue; null when the issue is not on screen. */
interface IssueViewHolderProvider {
    fun getIssueViewHolder(issueId: UUID): IssueViewHolder?
}
