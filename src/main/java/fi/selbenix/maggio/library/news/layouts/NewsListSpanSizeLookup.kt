/*
 * Connects the grid layout manager to a layouter: each position's span comes from its adapter view
 * type, mapped by the layouter.
 */
package fi.selbenix.maggio.library.news.layouts

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** Gives each cell the columns its view type takes. */
class NewsListSpanSizeLookup(
    private val adapter: RecyclerView.Adapter<*>,
    private val layouter: NewsListColumnLayouter,
) : GridLayoutManager.SpanSizeLookup() {
    /**
     * The grid calls this for every position during layout, so the adapter's view types must be
     * ones the layouter can size.
     */
    override fun getSpanSize(position: Int): Int = layouter.getSpanSizeForViewType(adapter.getItemViewType(position))
}
