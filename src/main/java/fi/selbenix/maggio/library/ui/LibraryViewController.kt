/*
 * Builds the library screen's bottom tab bar and answers requests to jump to a given tab or
 * product. When tab groups are configured, each group becomes one bottom tab whose fragment
 * depends on the group type. With no groups, a single tab holds a swiper over every configured tab
 * identifier, and the bar is hidden. Tabs are handed to TabBarController, which reports selections
 * back so the companion's tabIndex remembers the choice for the next controller instance.
 * showProduct and showTab select the owning group's bottom tab, then ask the swiper scroller
 * registered for that group to move to the inner tab.
 */
package fi.selbenix.maggio.library.ui

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.ctinsider.newsapp.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import fi.selbenix.common.ui.tabbar.ITab
import fi.selbenix.common.ui.tabbar.TabBarController
import fi.selbenix.maggio.library.assetpacks.AssetPack
import fi.selbenix.maggio.library.assetpacks.AssetPackHolder
import fi.selbenix.maggio.library.bookmarks.BookmarksProviderHolder
import fi.selbenix.maggio.library.model.TabConfiguration
import fi.selbenix.maggio.library.model.TabGroupConfig
import fi.selbenix.maggio.library.model.TabGroupConfig.Type.EDITABLE_FEED
import fi.selbenix.maggio.library.model.TabGroupConfig.Type.GROUP
import fi.selbenix.maggio.library.model.TabGroupConfig.Type.SEARCH
import fi.selbenix.maggio.library.model.groupIdOrDefault
import fi.selbenix.maggio.library.localnews.LocalNews3000Fragment
import fi.selbenix.maggio.library.localnews.LocalNewsFragment
import fi.selbenix.maggio.library.news.SearchNewsFragment
import fi.selbenix.maggio.library.ui.config.BottomTabBarConfiguration
import java.util.UUID

internal class LibraryViewController(
    activity: Activity,
    private var fragmentManager: FragmentManager?,
    private val bottomTabBar: BottomNavigationView,
    private val bottomTabBarConfiguration: BottomTabBarConfiguration,
    private val tabConfigs: List<TabConfiguration>,
    private val tabGroups: List<TabGroupConfig>?,
    private val isMaggioEnabled: Boolean,
    internal val useN3K: Boolean,
) : TabBarController.TabSelectionListener {
    /**
     * Read once from AssetPackHolder at construction; a null pack makes every group icon fall back
     * to a transparent drawable.
     */
    internal val assetPack: AssetPack? = AssetPackHolder.assetPack

    /**
     * Built before the init block runs, and opens on the tab stored in the companion tabIndex.
     * That index is a tab id, so it is 0 in single-tab mode.
     */
    private var tabBarController: TabBarController =
        tabsFromGroups().let { tabs ->
            TabBarController(
                activity,
                this.fragmentManager,
                bottomTabBar,
                null,
                R.id.m_library_content_view,
                tabs,
                tabs[tabIndex],
                this,
                true
            )
        }

    /**
     * A null tabGroups means single-tab mode, so the bar is hidden rather than styled.
     */
    init {
        if (tabGroups == null) {
            bottomTabBar.visibility = View.GONE
        } else {
            bottomTabBarConfiguration.configureBottomTabBar(bottomTabBar)
        }
    }

    /**
     * Example: identifiers [a, null, b] with Maggio enabled and no bookmarks provider give [a, b,
     * _downloads_, _settings_]. _settings_ is appended in every case.
     */
    private fun singleTabFromTabConfigs(): List<ITab> {
        val list = tabConfigs.mapNotNull { it.identifier }.toCollection(ArrayList())
        if (BookmarksProviderHolder.bookmarksProvider() != null && isMaggioEnabled) {
            list += listOf("_bookmarks_")
        }

        if (isMaggioEnabled) {
            list += listOf("_downloads_")
        }

        list += listOf("_settings_")

        return listOfNotNull(
            object : ITab {
                override val localInfo =
                    LocalInfo(
                        "",
                        ColorDrawable(0)
                    )
                override val id: Int = 0
                override val identifierInfo: IdentifierInfo? = null

                override fun fragment(): Fragment =
                    LibrarySwiperFragment.create(list, "_richie_library_")
            }
        )
    }

    /**
     * Each group maps to exactly one tab whose id is its position in tabGroups. Those ids are what
     * onTabSelected stores and what showProduct/showTab assign to selectedItemId.
     */
    private fun tabsFromGroups(): List<ITab> =
        tabGroups?.mapIndexedNotNull { index, config ->
            object : ITab {
                override val localInfo =
                    LocalInfo(
                        config.name,
                        assetPack?.getDrawable(config.icon) ?: ColorDrawable(0)
                    )
                override val id: Int = index
                override val identifierInfo: IdentifierInfo? = null

                override fun fragment(): Fragment =
                    when (config.type) {
                        // A group with null tabs gets an empty swiper rather than being skipped.
                        GROUP -> LibrarySwiperFragment.create(config.tabs ?: ArrayList(), config.name)
                        EDITABLE_FEED -> if (useN3K) {
                            LocalNews3000Fragment.create(config.name)
                        } else {
                            LocalNewsFragment.create(config.name)
                        }
                        // SEARCH groups must carry searchBaseUrl; a null value throws here when
                        // the fragment is created.
                        SEARCH -> SearchNewsFragment.create(config.searchBaseUrl!!, config.name)
                    }
            }
        }
            ?: singleTabFromTabConfigs()

    fun onDestroyView() = tabBarController.onDestroyView()

    /**
     * Stores the id in the companion field, so the selection outlives this controller.
     */
    override fun onTabSelected(activity: Activity, tab: ITab) {
        tabIndex = tab.id
    }

    /**
     * Only the first tab config matching productId through productTag, productTags or
     * secondaryProductTags is used. If none matches, or its identifier is null, callback runs at
     * once and nothing is selected.
     */
    fun showProduct(productId: String, scrollToId: UUID, callback: () -> Unit) {
        val tab =
            tabConfigs.firstOrNull {
                it.productTag == productId || productId in it.productTags.orEmpty() || productId in it.secondaryProductTags.orEmpty()
            }?.identifier
                ?: return callback()

        // The local tabIndex below shadows the companion field. It is only applied to the bar when
        // a containing group exists, which avoids using indexOf's -1 for a missing group.
        val tabGroup = tabGroups?.firstOrNull { tab in it.tabs.orEmpty() }

        val tabIndex = tabGroups?.indexOf(tabGroup) ?: 0
        tabGroup?.let { bottomTabBar.selectedItemId = tabIndex }

        // With no group found, groupIdOrDefault receives null and resolves the default scroller
        // key. This is the single-tab case.
        val groupIndex = groupIdOrDefault(tabGroup?.name)
        val swiperScroller = AutomaticNavigationController.swiperScrollers[groupIndex]
        swiperScroller?.showTabFor(tab, scrollToId, callback)
    }

    /**
     * Same group lookup and selection as showProduct, but without a scroll target or callback.
     */
    fun showTab(tabId: String) {
        val tabGroup = tabGroups?.firstOrNull { tabId in it.tabs.orEmpty() }

        val tabIndex = tabGroups?.indexOf(tabGroup) ?: 0
        tabGroup?.let { bottomTabBar.selectedItemId = tabIndex }

        val groupIndex = groupIdOrDefault(tabGroup?.name)
        val swiperScroller = AutomaticNavigationController.swiperScrollers[groupIndex]
        swiperScroller?.showTabFor(tabId)
    }

    companion object {
        // Last selected tab, kept across controller instances.
        private var tabIndex = 0
    }
}
