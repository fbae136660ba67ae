/*
 * Grid layout manager that works out its span count again on every layout pass, from the width and
 * a column width cap.
 */
package fi.selbenix.maggio.library.ui.view

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** A grid whose column count follows the width, so that no column is wider than maxColumnWidth. */
class DynamicColumnsGridLayoutManager(context: Context) : GridLayoutManager(context, 1) {
    private var maxColumnWidth = 0

    fun setMaxColumnWidth(maxColumnWidth: Int) {
        if (this.maxColumnWidth != maxColumnWidth) {
            this.maxColumnWidth = maxColumnWidth
            // requestLayout makes the new cap take effect on the next layout pass; an unchanged
            // value causes no relayout.
            requestLayout()
        }
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        val totalSpace = width - paddingLeft - paddingRight
        if (maxColumnWidth > 0 && totalSpace > 0) {
            // Ceiling division: 1000 px of space with a 300 px cap gives 4 columns of 250 px. A
            // zero cap or an unmeasured width keeps the current count.
            spanCount = maxOf(1, (totalSpace + maxColumnWidth - 1) / maxColumnWidth)
        }
        super.onLayoutChildren(recycler, state)
    }
}
