/*
 * Stacks the latest issue view, the optional headlines with their separator, and a closing
 * separator in one vertical column; setIssue goes straight to the latest issue view.
 */
package fi.selbenix.maggio.library.ui.view

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import fi.selbenix.editions.internal.catalog.CatalogEntry

/**
 * The full-width first row of a product page: the latest issue, the news headlines when a feed is
 * configured, and the separator above the previous issues.
 */
class LatestIssueViewContainer(
    context: Context,
    private val latestIssueView: LatestIssueView,
    separatorView: View,
    private val headlinesView: HeadlinesView?,
    private val headlinesSeparatorView: View?,
) : LinearLayout(context) {

    init {
        orientation = VERTICAL
        // The latest issue comes first, so its cover ids are the ones found in this row.
        addView(latestIssueView)
        headlinesSeparatorView?.let { addView(it) }
        headlinesView?.let { addView(it) }
        addView(separatorView)
        // Headlines start hidden until setHeadlinesVisible(true). A null headlines view or
        // separator is never added and is skipped here too.
        setHeadlinesVisible(false)
    }

    fun setIssue(issue: CatalogEntry) = latestIssueView.setIssue(issue)

    fun setHeadlinesVisible(visible: Boolean) {
        val visibility = if (visible) View.VISIBLE else View.GONE
        headlinesSeparatorView?.visibility = visibility
        headlinesView?.visibility = visibility
    }
}
