/*
 * Finds the fragment behind the pager's current page through the adapter and resets its scroll.
 */
package fi.selbenix.maggio.library.ui.view

import androidx.viewpager.widget.ViewPager
import fi.selbenix.maggio.library.ui.LibraryPageAdapter
import fi.selbenix.maggio.library.ui.ScrollableFragment

/** Scrolls the pager's current page to its top, when that page can scroll. */
class LibraryPageScroller(
    private val viewPager: ViewPager,
    private val libraryPageAdapter: LibraryPageAdapter,
) {
    /**
     * Does nothing when the adapter has no fragment at that index, or when that fragment is not a
     * ScrollableFragment.
     */
    fun scrollCurrentPageToTop() {
        (libraryPageAdapter.getFragmentAt(viewPager.currentItem) as? ScrollableFragment)?.resetScroll()
    }
}
