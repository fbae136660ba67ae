/*
 * Lays out one row of news item views in a horizontal scroll container, with frames from
 * setRowData and views borrowed from and returned to a weakly held delegate. setRowData shifts the
 * frames to y zero and sizes the content, then reloadItems releases every current view and places
 * one view per index at its frame.
 */
package fi.selbenix.maggio.library.news

import android.content.Context
import android.graphics.Rect
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import fi.selbenix.maggio.library.n3k.LayoutRect
import fi.selbenix.maggio.library.n3k.LayoutSize
import fi.selbenix.maggio.library.n3k.dpToPixels
import fi.selbenix.maggio.library.n3k.removeFromParent
import fi.selbenix.maggio.library.n3k.setFrame
import java.lang.ref.WeakReference

class News3000RowScrollViewController(context: Context) {

    interface News3000RowScrollViewControllerDelegate {
        fun viewAt(i: Int, scrollViewController: News3000RowScrollViewController): NewsItemView
        fun releaseView(view: NewsItemView, scrollViewController: News3000RowScrollViewController)
        fun itemFrames(scrollViewController: News3000RowScrollViewController): List<LayoutRect>
    }

    val scrollView = HorizontalScrollView(context)
    private val contentView = FrameLayout(context)
    var delegate: WeakReference<News3000RowScrollViewControllerDelegate?>? = null

    private var row: List<LayoutRect> = listOf()
    var rowIndex : Int = 0
        private set
    /**
     * Keyed by row index, so displayItem shows each index at most once until removeAllViews
     * empties the map.
     */
    private var views: MutableMap<Int, NewsItemView> = LinkedHashMap()

    init {
        with (contentView) {
            isScrollContainer = true
            clipChildren = false
            clipToPadding = false
            scrollView.addView(this)
        }
        with (scrollView) {
            isHorizontalScrollBarEnabled = false
            contentView.layoutParams.also {
                it.height = ViewGroup.LayoutParams.MATCH_PARENT
                // Width stays zero until setRowData sizes the content from the row's frames.
                it.width = 0
                contentView.layoutParams = it
            }
        }
    }

    private fun displayItem(i: Int) {
        if (views[i] != null) {
            return
        }
        // With no delegate, or one already collected, the index stays empty and is tried again on
        // the next reload.
        val view = delegate?.get()?.viewAt(i, this) ?: return
        view.setFrame(row[i])
        views[i] = view
        contentView.addView(view)
    }

    private fun removeAllViews() {
        // Snapshot then clear, so the map is already empty when the delegate receives the released
        // views.
        val views = views.values.toList()
        this.views.clear()
        removeViews(views)
    }

    private fun removeViews(views: Collection<NewsItemView>) {
        views.forEach {
            // Each view is reset and detached before it goes back to the delegate, so a reused
            // view never carries a parent.
            it.prepareForReuse()
            it.removeFromParent()
            delegate?.get()?.releaseView(it, this)
        }
    }

    private fun setContentSize(size: LayoutSize) {
        with (contentView.layoutParams as FrameLayout.LayoutParams) {
            height = ViewGroup.LayoutParams.MATCH_PARENT
            width = size.width.dpToPixels().toInt()
            contentView.layoutParams = this
        }
    }

    fun getVisibleIndexes(): List<Int> {

        val frameRect = Rect()
        scrollView.getHitRect(frameRect)
        // Every index in the row is returned; the hit rect is not used for filtering.
        return row.indices.toList()
    }

    fun prepareForReuse() {
        removeAllViews()
    }

    fun reloadItems() {
        removeAllViews()
        for (i in getVisibleIndexes()) {
            displayItem(i)
        }
    }

    fun removeFromParent() {
        (scrollView.parent as? ViewGroup)?.removeView(scrollView)
    }

    fun setRowData(rects: List<LayoutRect>, rowIndex: Int) {
        row = rects.normalizeYOrigin()
        val indexChanged = rowIndex != this.rowIndex
        this.rowIndex = rowIndex
        // Width is that of the union of all frames folded from LayoutRect.zero, plus the first
        // frame's x; a union 220 wide with a first x of 10 gives 230 dp.
        setContentSize(row.fold(LayoutRect.zero) { acc, curr -> acc.union(curr) }.size.let {
            LayoutSize(it.width + (row.firstOrNull()?.x ?: 0.0), it.height)
        })
        // Scrolling resets only when the row index changes, so setting the same row again keeps
        // the current offset.
        if (indexChanged) {
            scrollView.scrollTo(0, 0)
        }
    }
}

// The row's frames moved up together so that the topmost starts at y 0.
private fun List<LayoutRect>.normalizeYOrigin(): List<LayoutRect> {
    // An empty list comes back as is; frames at y 8 and 20 become y 0 and 12.
    val top = minOfOrNull { it.y } ?: return this
    return map { it.moving(0.0, -top) }
}
