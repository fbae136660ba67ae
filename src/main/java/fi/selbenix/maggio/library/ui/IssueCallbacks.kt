package fi.selbenix.maggio.library.ui

import android.view.View
import fi.selbenix.editions.internal.catalog.CatalogEntry

/** Implemented by the activity that opens issues picked in the library pages. */
interface IssueCallbacks {
    /** index is the pager position of the page the issue was picked on. */
    fun onIssueSelected(issue: CatalogEntry?, v: View?, index: Int)

    /** page is the 1-based page number of the bookmark. */
    fun onBookmarkSelected(issueGuid: String, page: Int)
}
