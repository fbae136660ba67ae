/*
 * A ViewPager that exposes its current item as a page index, reloads its pages on request, and has
 * a switch that stops it from reacting to touches.
 */
package fi.selbenix.swiper

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * The swiper's view: a pager whose swiping can be switched off.
 */
class SwiperView(context: Context) : ViewPager(context) {
    var isSwipeEnabled = true

    val currentPageIndex: Int get() = currentItem

    fun setCurrentPageIndex(index: Int, animated: Boolean) {
        setCurrentItem(index, animated)
    }

    /** For a change in the number or order of pages. */
    fun reloadData() {
        // Does nothing before an adapter is set.
        adapter?.notifyDataSetChanged()
    }

    /**
     * With swiping off, touches are neither intercepted from children nor handled, so child views
     * still get them. setCurrentPageIndex still changes the page.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = isSwipeEnabled && super.onInterceptTouchEvent(ev)

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean = isSwipeEnabled && super.onTouchEvent(ev)
}
