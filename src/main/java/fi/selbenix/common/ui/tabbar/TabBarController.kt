/*
 * Ties one tab bar, either a bottom navigation view or a top tab layout, to a set of fragments
 * kept in one container and switched by hiding and showing them. The init block fills the bar from
 * the tabs and then calls configureTabs, which creates one TabFragment per tab or reuses fragments
 * the manager already holds. Taps reach selectTab through the bar listeners, and selectTab goes
 * through showTab and switchToTab. switchToTab swaps the visible fragment, records currentTab and
 * currentFragment, and syncs the bar. After onDestroyView clears the manager and pages, switching
 * and configuring do nothing.
 */
package fi.selbenix.common.ui.tabbar

import android.annotation.SuppressLint
import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomnavigation.LabelVisibilityMode.LABEL_VISIBILITY_LABELED
import com.google.android.material.bottomnavigation.LabelVisibilityMode.LABEL_VISIBILITY_UNLABELED
import com.google.android.material.tabs.TabLayout

public class TabBarController(
    private val activity: Activity,
    private var fragmentManager: FragmentManager?,
    private val bottomTabBar: BottomNavigationView?,
    private val topTabBar: TabLayout?,
    private val containerId: Int,
    tabs: List<ITab>,
    initialTab: ITab,
    private val tabSelectionListener: TabSelectionListener?,
    private val showLabels: Boolean,
) {

    private val tabs = tabs
    /**
     * Looked up by the tab's position in tabs, so entry i is the fragment for tabs[i]; null before
     * configureTabs and after onDestroyView.
     */
    private var pages: List<Fragment>? = null
    public var currentTab: ITab? = null
        private set
    private var currentFragment: Fragment? = null

    private val onNavigationItemSelectedListener =
        BottomNavigationView.OnNavigationItemSelectedListener { item -> selectTab(item.itemId) }

    private val onTopTabBarItemSelectedListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab?) {
            val itemId = tab?.tag
            if (itemId is Int) {
                selectTab(itemId)
            }
        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {
            // Keep empty
        }

        override fun onTabReselected(tab: TabLayout.Tab?) {
            popCurrentTabToRoot()
        }
    }

    init {
        // Exactly one bar must be given; passing both or neither throws IllegalStateException.
        check((topTabBar != null) xor (bottomTabBar != null))

        if (bottomTabBar != null) {
            @SuppressLint("WrongConstant")
            bottomTabBar.labelVisibilityMode = when {
                showLabels.not() -> LABEL_VISIBILITY_UNLABELED
                else -> LABEL_VISIBILITY_LABELED
            }

            bottomTabBar.menu.clear()
            // Each menu item uses tab.id as its item id so selectTab can map a tap back to a tab.
            // A tab with neither identifierInfo nor localInfo gets no item, but createTabs still
            // gives it a fragment.
            tabs.forEachIndexed { index, tab ->
                val identifierInfo = tab.identifierInfo
                if (identifierInfo != null) {
                    val item = bottomTabBar.menu.add(
                        0,
                        tab.id,
                        index,
                        identifierInfo.titleId,
                    )
                    item.setIcon(identifierInfo.iconId)
                } else {
                    val info = tab.localInfo ?: return@forEachIndexed
                    val item = bottomTabBar.menu.add(
                        0,
                        tab.id,
                        index,
                        info.title,
                    )
                    item.setIcon(info.icon)
                }
            }
            bottomTabBar.setOnNavigationItemSelectedListener(onNavigationItemSelectedListener)
        }

        if (topTabBar != null) {
            tabs.forEach { tab ->
                val titleId = tab.identifierInfo?.titleId ?: return@forEach
                val item = topTabBar.newTab()
                item.setText(titleId)
                item.tag = tab.id
                // Added unselected so building the bar fires no selection; the first selection
                // comes from configureTabs.
                topTabBar.addTab(item, false)
            }
            topTabBar.addOnTabSelectedListener(onTopTabBarItemSelectedListener)
        }

        configureTabs(tabs, initialTab)
    }

    public fun hasTab(tab: ITab): Boolean = tabs.contains(tab)

    public fun checkTabBarState() {
        val selectedItemId = bottomTabBar?.selectedItemId ?: return
        // first throws NoSuchElementException if no tab has the bar's selected id.
        val tabToSelect = tabs.first { tab ->
            tab.id == selectedItemId
        }
        showTab(tabToSelect)
    }

    public fun onDestroyView() {
        currentFragment = null
        fragmentManager = null
        pages = null
    }

    public fun openFragment(fragment: Fragment) {
        // Precondition: a tab is shown; the cast fails if currentFragment is null or not a
        // TabFragment.
        val currentFragment = currentFragment as TabFragment
        currentFragment.replaceFragment(fragment, true)
    }

    public fun popAllTabsToRoot() {
        pages?.forEach { fragment ->
            if (fragment is TabFragment) {
                fragment.popToRoot()
            }
        }
    }

    private fun configureTabs(tabs: List<ITab>, initialTab: ITab) {
        val fm = fragmentManager ?: return

        // An empty manager means a fresh start. Otherwise, for example after recreation, the
        // existing fragments are reused and the one that is not hidden becomes current.
        val pages = if (fm.fragments.isEmpty()) {
            createTabs(tabs)
        } else {
            fm.fragments.also { fragments ->
                // Restore the visible tab from the existing fragments
                if (currentFragment == null) {
                    currentFragment = fragments.find { fragment ->
                        !fragment.isHidden
                    }
                }
            }
        }
        this.pages = pages

        // A restored TabFragment's tabId picks the tab to show, passing false so restoring never
        // pops that tab's stack; with no such fragment the initial tab is shown.
        when (val tabId = (currentFragment as? TabFragment)?.tabId) {
            null -> showTab(initialTab)
            else -> {
                showTab(tabs.first { it.id == tabId }, false)
            }
        }
    }

    private fun createTabs(tabs: List<ITab>): List<Fragment> {
        val fm = fragmentManager ?: return emptyList()

        val fragments = tabs.map { tab -> TabFragment.create(tab.fragment(), tab) }

        // Every page is added hidden in its own transaction, and only switchToTab ever shows one.
        fragments.forEach { fragment ->
            fm.beginTransaction()
                .add(containerId, fragment)
                .hide(fragment)
                .commit()
        }

        return fragments
    }

    private fun popCurrentTabToRoot() {
        val currentFragment = currentFragment ?: return
        if (currentFragment is TabFragment) {
            currentFragment.popToRoot()
        }
    }

    private fun selectTab(itemId: Int): Boolean {
        val tab = tabs.find { it.id == itemId }
        if (tab != null) {
            showTab(tab)
            tabSelectionListener?.onTabSelected(activity, tab)
            return true
        }
        return false
    }

    private fun showTab(tab: ITab, popToRootIfAlreadyShown: Boolean = true) {
        // Tapping the tab already shown pops its stack back to the root; tapping any other tab
        // switches to it.
        if (tab == currentTab && popToRootIfAlreadyShown) {
            popCurrentTabToRoot()
        } else {
            switchToTab(tab)
        }
    }

    private fun switchToTab(tab: ITab) {
        val fm = fragmentManager ?: return
        val currentFragment = currentFragment
        val index = tabs.indexOf(tab)
        // Returns without switching if pages was cleared by onDestroyView.
        val tabFragment = pages?.get(index) ?: return

        val fragmentTransaction = fm.beginTransaction()
        if (currentFragment != null) {
            fragmentTransaction.hide(currentFragment)
        }
        fragmentTransaction.show(tabFragment)
        fragmentTransaction.commit()

        this.currentFragment = tabFragment
        this.currentTab = tab

        // TabFragment implements TabVisibility, so the shown tab passes the notice on to its
        // visible child.
        val tabVisibility = tabFragment as? TabVisibility
        tabVisibility?.onTabDidBecomeVisible()

        updateTabBarIfNeeded(index)
    }

    private fun updateTabBarIfNeeded(tabIndex: Int) {
        // The listener is detached while selecting in code, so the bar does not call selectTab
        // again and tabSelectionListener is not told of a change the user did not make.
        if (topTabBar != null && topTabBar.selectedTabPosition != tabIndex) {
            topTabBar.removeOnTabSelectedListener(onTopTabBarItemSelectedListener)
            topTabBar.getTabAt(tabIndex)?.select()
            topTabBar.addOnTabSelectedListener(onTopTabBarItemSelectedListener)
        }

        if (bottomTabBar != null) {
            val tab = tabs[tabIndex]
            val itemId = tab.id
            if (bottomTabBar.selectedItemId != itemId) {
                // Disable listener while updating the state
                bottomTabBar.setOnNavigationItemSelectedListener(null)
                bottomTabBar.selectedItemId = itemId
                bottomTabBar.setOnNavigationItemSelectedListener(onNavigationItemSelectedListener)
            }
        }
    }

    public interface TabSelectionListener {
        public fun onTabSelected(activity: Activity, tab: ITab)
    }
}
