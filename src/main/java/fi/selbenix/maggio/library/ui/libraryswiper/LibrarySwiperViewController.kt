/*
 * Drives a ViewPager of library tabs for one named group, building a LibraryPageAdapter and wiring
 * it to a TabConfigurationProvider, an optional TabNavigationController and page-change listeners.
 * Tab configurations arrive through onTabConfigurationUpdated, which feeds the adapter and narrows
 * the list of visible tab ids. The selected page per group lives in a companion map shared by
 * every instance, so a new controller for the same group restores the last page. Navigation
 * requests come from a FrontTabTracker registered per group and from
 * AutomaticNavigationController, which reaches this controller only between onResume and onPause.
 */
package fi.selbenix.maggio.library.ui.libraryswiper

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView

import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.PagerAdapter.POSITION_NONE
import androidx.viewpager.widget.ViewPager

import com.google.android.material.appbar.AppBarLayout

import fi.selbenix.common.Log
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.editions.internal.util.LocaleContext
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.model.CurrentTabListHolder
import fi.selbenix.maggio.library.model.ProductAccessGroupDisplay
import fi.selbenix.maggio.library.model.SpecialTabsConfiguration
import fi.selbenix.maggio.library.model.TabConfiguration
import fi.selbenix.maggio.library.model.TabConfigurationProvider
import fi.selbenix.maggio.library.n3k.ConfigSelector
import fi.selbenix.maggio.library.n3k.ConfigSelectorHolder
import fi.selbenix.maggio.library.ui.AutomaticNavigationController
import fi.selbenix.maggio.library.ui.FrontSectionChangeNotifierHolder
import fi.selbenix.maggio.library.ui.FrontTabTracker
import fi.selbenix.maggio.library.ui.FrontTabTrackerHolder
import fi.selbenix.maggio.library.ui.IssueViewDisplayer
import fi.selbenix.maggio.library.ui.LibraryPageAdapter
import fi.selbenix.maggio.library.ui.LibraryViewPagerEventWriter
import fi.selbenix.maggio.library.ui.SwiperScroller
import fi.selbenix.maggio.library.ui.tabs.TabGroup
import fi.selbenix.maggio.library.ui.tabs.TabTitleProvider

import java.util.UUID

class LibrarySwiperViewController(
    private val viewPager: ViewPager,
    private val appBar: AppBarLayout,
    private val localeContext: LocaleContext,
    private val tabs: List<String>,
    private val groupName: String,
    private val userProfile: UserProfile,
    fragmentManager: FragmentManager,
    private val context: Context,
    strings: Array<String>?,
    display: ProductAccessGroupDisplay?,
    private val specialTabsConfiguration: SpecialTabsConfiguration,
    tabNavigationControllerFactory: (LibraryPageAdapter) -> TabNavigationController?,
) : TabConfigurationProvider.UpdateListener,
    FrontTabTracker.Listener,
    SwiperScroller {

    /**
     * Starts as the full tab list and is narrowed by onTabConfigurationUpdated; its indexes are
     * what onFrontTabChanged uses as pager positions.
     */
    private var visibleTabs: List<String> = tabs

    private val pageChangeListener: ViewPager.OnPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int,
        ) = Unit

        override fun onPageSelected(position: Int) {
            // Remembered per group so a later controller for the same group restores it in init
            // and onSwiperDidAppear can report it.
            selectedPagePosition[groupName] = position
            // Re-expands the app bar on every page selection.
            appBar.setExpanded(true)
        }

        override fun onPageScrollStateChanged(state: Int) = Unit
    }

    private val libraryPageAdapter: LibraryPageAdapter
    private val tabConfigurationProvider: TabConfigurationProvider
    /**
     * Stays null when the factory returns no controller, in which case onPagesChanged skips
     * re-binding the pager.
     */
    private var tabNavigationController: TabNavigationController? = null
    private val libraryViewPagerEventWriter: LibraryViewPagerEventWriter

    init {
        // -1 means no page has been chosen yet for this group; init then skips restoring and
        // onSwiperDidAppear reports page 0.
        if (!selectedPagePosition.containsKey(groupName)) {
            selectedPagePosition[groupName] = -1
        }
        libraryPageAdapter = LibraryPageAdapter(
            localeContext,
            fragmentManager,
            context,
            display,
            object : LibraryPageAdapter.Callbacks {
                // When scrollToFirstPage is true the stored position is reset to -1 and the pager
                // jumps to page 0 without animation.
                override fun onPagesChanged(scrollToFirstPage: Boolean) {
                    // Re-binds the pager to the navigation controller after the adapter's pages
                    // change.
                    tabNavigationController?.setViewPager(viewPager)
                    if (scrollToFirstPage) {
                        selectedPagePosition[groupName] = -1
                        viewPager.setCurrentItem(0, false)
                    }
                }
            },
            strings,
            {
                // Enabled only when the current config selector has an enabled layout specification
                val selector: ConfigSelector? = ConfigSelectorHolder.currentValueObservable.value
                // Evaluated by the adapter; yields false when there is no current selector, no
                // layout spec, or a null enable flag.
                selector?.getLayoutSpec()?.enable ?: false
            },
            groupName
        )

        viewPager.adapter = libraryPageAdapter
        tabConfigurationProvider = TabConfigurationProvider(userProfile, this, tabs)

        // setup only runs when the factory returns a controller; it receives the same listener
        // that records selected positions, plus whether tabs should be hidden.
        tabNavigationController = tabNavigationControllerFactory(libraryPageAdapter)?.apply {
            setup(
                tabTitleProvider(),
                viewPager,
                pageChangeListener,
                userProfile.uiConfiguration,
                hideTabs()
            )
        }

        // Each new controller registers a fresh tracker under its group name, replacing any
        // tracker stored earlier for that group.
        FrontTabTracker().apply {
            addListener(this@LibrarySwiperViewController)
            FrontTabTrackerHolder.frontTabTrackers[groupName] = this
        }
        libraryViewPagerEventWriter = LibraryViewPagerEventWriter(tabConfigurationProvider)
        viewPager.addOnPageChangeListener(libraryViewPagerEventWriter)
        viewPager.addOnPageChangeListener(FrontSectionChangeNotifierHolder.frontSectionChangeNotifier)
        // Only positions above 0 are restored, since 0 is the pager's default and -1 means unset;
        // for example a stored 3 moves the pager to page 3 without animation.
        val currentPosition = selectedPagePosition[groupName] ?: 0
        if (currentPosition > 0) {
            viewPager.setCurrentItem(currentPosition, false)
        }
    }

    private fun hideTabs(): Boolean {
        // True for zero or one tab, which switches to the placeholder title provider.
        return tabs.size < 2
    }

    private fun tabTitleProvider(): TabTitleProvider =
        if (hideTabs()) {
            // Placeholder used when tabs are hidden: one transparent image as title view, an empty
            // title, center group and a count of 1.
            object : TabTitleProvider {
                override fun getTitleView(position: Int): View {
                    return ImageView(context).apply {
                        setImageDrawable(ColorDrawable(Color.TRANSPARENT))
                    }
                }

                override fun getTitle(position: Int): String {
                    return ""
                }

                override fun getTabGroup(position: Int): TabGroup = TabGroup.TAB_GROUP_CENTER

                override fun getCount(): Int {
                    return 1
                }
            }
        } else libraryPageAdapter.tabTitleProvider

    override fun onFrontTabChanged(tabId: String) {
        // A tab id that is unknown or filtered out of visibleTabs gives -1 and is ignored.
        val position = visibleTabs.indexOf(tabId)

        if (position > -1) {
            viewPager.setCurrentItem(position)
        }
    }

    fun onPause() {
        // Unregisters so automatic navigation cannot drive this pager while paused.
        AutomaticNavigationController.swiperScrollers -= groupName
    }

    fun onResume() {
        AutomaticNavigationController.swiperScrollers[groupName] = this
    }

    fun onSwiperDidAppear() {
        val currentPosition = selectedPagePosition[groupName] ?: 0
        // An unset position (-1) is reported as page 0.
        libraryViewPagerEventWriter.onPageSelected(if(currentPosition == -1) 0 else currentPosition)
    }

    override fun onTabConfigurationUpdated(tabConfigurations: Array<TabConfiguration>) {
        libraryPageAdapter.setTabConfigurations(tabConfigurations, specialTabsConfiguration)
        // Keeps the order of tabs and drops ids without a configuration; for example tabs [a, b,
        // c] with configurations for c and a gives [a, c].
        visibleTabs = tabs.filter { it in tabConfigurations.map { item -> item.identifier } }.toMutableList()
        // Publishes the latest configurations under this group's name.
        CurrentTabListHolder.tabsConfiguration[groupName] = tabConfigurations
    }

    override fun showTabFor(tabId: String) {
        // POSITION_NONE means the adapter has no page for this id; the pager is then left
        // unchanged.
        val position = libraryPageAdapter.getItemPosition(tabId)
        if (position == POSITION_NONE) {
            Log.warn("No position for tab identifier: $tabId")
            return
        }

        viewPager.setCurrentItem(position, true)
    }

    /**
     * The callback runs only when the tab is found and its page is an IssueViewDisplayer, 250 ms
     * after the animated scroll starts.
     */
    override fun showTabFor(tabId: String, scrollingToId: UUID, callback: () -> Unit) {
        val position = libraryPageAdapter.getItemPosition(tabId)
        if (position == POSITION_NONE) {
            Log.warn("No position for tab identifier: $tabId")
            return
        }

        viewPager.setCurrentItem(position, true)

        // Fetches the page object at the target position so it can be checked for
        // IssueViewDisplayer.
        val currentItem = libraryPageAdapter.instantiateItem(viewPager, position)
        if (currentItem is IssueViewDisplayer) {
            AndroidVersionUtils.mainLooperHandler().postDelayed({
                currentItem.scrollToDisplayIssue(scrollingToId.toString())
                callback()
            }, 250L)
        }
    }

    companion object{
        /**
         * Shared by every controller instance in the process, keyed by group name; values are page
         * positions or -1.
         */
        private var selectedPagePosition : MutableMap<String, Int> = mutableMapOf()
    }
}
