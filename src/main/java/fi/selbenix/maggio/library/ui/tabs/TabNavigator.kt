/*
 * Contract for tab navigators such as SlidingTabLayout: the pager, its title provider, a theme and
 * a scroll-to-top listener are all handed in through setters.
 */
package fi.selbenix.maggio.library.ui.tabs

import androidx.viewpager.widget.ViewPager
import fi.selbenix.maggio.library.ui.view.TapToScrollToTopListener

/** A view that shows a pager's tabs and moves the pager to the tab picked. */
interface TabNavigator {
    fun setViewPager(viewPager: ViewPager)

    fun setOnPageChangeListener(onPageChangeListener: ViewPager.OnPageChangeListener)

    fun setTabTitleProvider(tabTitleProvider: TabTitleProvider)

    fun setTapToScrollToTopListener(listener: TapToScrollToTopListener)

    fun setTheme(theme: TabNavigatorTheme)
}
