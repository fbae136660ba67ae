/*
 * Connects a data source and a delegate to a SwiperView through a PagerAdapter and a page change
 * listener. The adapter asks the data source for each page's view and hands it back when the pager
 * destroys it. The listener turns scroll offsets into onPan calls and page selections into
 * pageShown. pageShown keeps the one shown page and sends the disappear, appear and ad-opportunity
 * notifications in that order.
 */
package fi.selbenix.swiper

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import fi.selbenix.ads.AdManager

/**
 * Builds the swiper view over the data source's pages and tells the delegate which page appears
 * and disappears and how a swipe progresses. With slot ads configured, each page shown is an ad
 * display opportunity of the slot.
 */
class SwiperViewController(context: Context, private val dataSource: Swiper.DataSource, private val delegate: Swiper.Delegate) {
    private val pagerAdapter = object : PagerAdapter() {
        override fun getCount() = dataSource.pageCount

        override fun instantiateItem(container: ViewGroup, position: Int): Any =
            dataSource.viewAtIndex(position).also { container.addView(it) }

        override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
            container.removeView(view as View)
            // Released after removal from the container, so the data source gets back a view no
            // longer attached here.
            dataSource.releaseViewAtIndex(position)
        }

        // Items are the views themselves, as instantiateItem returns them.
        override fun isViewFromObject(view: View, item: Any) = view === item

        // Pages are rebuilt on reload, since the data source may have reordered them.
        override fun getItemPosition(item: Any) = POSITION_NONE
    }

    // Made on first use, so the pager starts from the pages the data source has by then.
    val swiperView: SwiperView by lazy {
        SwiperView(context).apply {
            id = View.generateViewId()
            adapter = pagerAdapter
            addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    // Example: with 3 pages, scrolling away from page 2 reports next as -1, since
                    // no page follows the last.
                    val next = if (position + 1 < dataSource.pageCount) position + 1 else -1
                    delegate.onPan(positionOffset, position, next)
                }

                override fun onPageSelected(position: Int) = pageShown(position)
            })
            // Reports the starting page when the posted call runs. If onPageSelected has already
            // reported that page, pageShown ignores the repeat.
            post { pageShown(currentItem) }
        }
    }
    /**
     * -1 until the first page is shown, so no disappear event goes out before the first appear.
     */
    private var shownPage = -1
    private var adManager: AdManager? = null
    private var slotIdentifier: String? = null

    /**
     * Pages shown before this call are not logged as display opportunities.
     */
    fun configureSlotAds(adManager: AdManager, slotIdentifier: String) {
        this.adManager = adManager
        this.slotIdentifier = slotIdentifier
    }

    fun setSwipeEnabled(enabled: Boolean) {
        swiperView.isSwipeEnabled = enabled
    }

    private fun pageShown(position: Int) {
        // Repeats of the shown page are ignored. So is a position past the end, which the posted
        // call gives when the data source has no pages (currentItem 0, count 0).
        if (position == shownPage || position >= dataSource.pageCount) return
        if (shownPage >= 0) delegate.onPageDidDisappear(shownPage)
        shownPage = position
        delegate.onPageDidAppear(position)
        // Logs only when both the slot identifier and the ad manager have been set.
        slotIdentifier?.let { adManager?.logAdDisplayOpportunityEvent(it) }
    }
}
