/*
 * Computes spacing between news list cells in a RecyclerView and draws separators under them. All
 * geometry comes from the layouter. Each cell's offsets depend on its own view type and on those
 * of its neighbours. Separators are drawn over the children after they are laid out, with one
 * tinted strip for each cell the layouter approves.
 */
package fi.selbenix.maggio.library.news.layouts

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import fi.selbenix.maggio.library.news.NewsListAdapter

class NewsListSpacingItemDecoration(private val layouter: NewsListColumnLayouter,
									private val separatorDrawable: Drawable,
									private val separatorColorProvider: (viewType: Int) -> Int) : RecyclerView.ItemDecoration() {
	/**
	 * This is the same object as separatorDrawable, so each setTint below also retints the
	 * drawable that was passed in.
	 */
	private val tintableDrawable = separatorDrawable

	override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
		super.getItemOffsets(outRect, view, parent, state)
		val adapter = parent.adapter ?: return

		val position = parent.getChildAdapterPosition(view)
		val viewTypeOfPreviousItem = adapter.getItemViewType(position - 1)
		val viewType = adapter.getItemViewType(position)
		val viewTypeOfNextItem = adapter.getItemViewType(position + 1)

		// The raw view type indexes NewsListAdapter.ViewType.values(), so adapter view types must
		// match that enum's ordinals.
		layouter.getCellMargins(view, NewsListAdapter.ViewType.values()[viewType], viewTypeOfPreviousItem, viewTypeOfNextItem).let {
			with(outRect) {
				left = it.left
				top = it.top
				right = it.right
				bottom = it.bottom
			}
		}
	}

	override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
		super.onDrawOver(c, parent, state)

		for ((index, view) in (0..parent.childCount).map { index -> index to parent.getChildAt(index) }) {
			view ?: continue

			// Yields the current view type only when the layouter wants a divider, judged from
			// this item and the next two; null skips the child.
			val viewType = parent.getChildAdapterPosition(view).let { position ->
				val adapter = parent.adapter ?: return@let null
				val viewTypeOfCurrentItem = adapter.getItemViewType(position)
				val viewTypeOfNextItem = adapter.getItemViewType(position + 1)
				val viewTypeOfItemAfterNext = adapter.getItemViewType(position + 2)

				if (layouter.viewTypeNeedsBottomDivider(viewTypeOfCurrentItem, viewTypeOfNextItem, viewTypeOfItemAfterNext)) {
					return@let viewTypeOfCurrentItem
				} else {
					return@let null
				}
			} ?: continue

			val separatorPadding = layouter.horizontalPaddingForSeparator(viewType)
			val leftBound = view.left + separatorPadding
			val rightBound = view.right - separatorPadding
			// The strip hangs below the cell, one intrinsic height tall, with equal insets. For
			// example, a view spanning 0–400 with padding 16 gets a strip from 16 to 384.
			val topBound = view.bottom
			val bottomBound = topBound + separatorDrawable.intrinsicHeight

			tintableDrawable.setTint(separatorColorProvider(viewType))
			tintableDrawable.setBounds(leftBound, topBound, rightBound, bottomBound)
			tintableDrawable.draw(c)

			if (index == parent.childCount) break
		}
	}
}
