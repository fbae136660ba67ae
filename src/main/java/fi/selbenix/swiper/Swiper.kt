/*
 * Declares what a swiper needs from its user: a data source that supplies and takes back page
 * views by index, and a delegate told about page visibility and swipe progress.
 */
package fi.selbenix.swiper

import android.view.View

/**
 * Horizontal paging through a list of pages, one at a time.
 */
object Swiper {
    /** The pages: a view is asked for when the page comes near the screen and released after. */
    interface DataSource {
        /**
         * Read again each time the pager asks for its count, so it may change between reloads.
         */
        val pageCount: Int
        fun viewAtIndex(index: Int): View
        fun releaseViewAtIndex(index: Int)
    }

    interface Delegate {
        fun onPageDidAppear(position: Int)
        fun onPageDidDisappear(position: Int)

        /**
         * During a swipe between pageIndex and nextPageIndex; -1 stands for no page, before the
         * first or after the last. swipeProgress runs from 0 to 1 towards nextPageIndex.
         */
        fun onPan(swipeProgress: Float, pageIndex: Int, nextPageIndex: Int)
    }
}
