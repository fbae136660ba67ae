/*
 * Gives every grid item the same 8dp inset on all four sides.
 */
package fi.selbenix.maggio.library.ui.view

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Even spacing around the items of an issue grid. */
class SingleProductGridMarginDecoration(context: Context) : RecyclerView.ItemDecoration() {
    /**
     * Converted to pixels once; the insets of neighboring items add up, so the gap between two
     * items is twice the gap at the grid's edge.
     */
    private val margin = (8 * context.resources.displayMetrics.density).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(margin, margin, margin, margin)
    }
}
