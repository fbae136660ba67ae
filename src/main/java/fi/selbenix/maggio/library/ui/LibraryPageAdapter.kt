/*
 * Turns an array of tab configurations plus special-tab settings into pager pages and tab-bar
 * views. setTabConfigurations stores both, calls notifyDataSetChanged and then tells the listener
 * whether the pages changed. Page count, titles, tab groups, icons and fragments are all read from
 * tabConfigurations at the requested position, so until the first set the count is zero. getItem
 * builds a fragment per position and keeps it in registeredFragments until destroyItem drops it.
 * getItemPosition(Any) later decides whether each existing fragment still fits its position after
 * a change.
 */
package fi.selbenix.maggio.library.ui

import android.content.Context
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.ctinsider.newsapp.R

import fi.selbenix.common.Log
import fi.selbenix.common.analytics.UrlAnalyticsDecoratorHolder
import fi.selbenix.editions.internal.util.LocaleContext
import fi.selbenix.maggio.library.LibraryDeployment
import fi.selbenix.maggio.library.assetpacks.AssetPackHolder
import fi.selbenix.maggio.library.model.ProductAccessGroupDisplay
import fi.selbenix.maggio.library.model.SpecialTabsConfiguration
import fi.selbenix.maggio.library.model.SpringboardConfig
import fi.selbenix.maggio.library.model.TabConfiguration
import fi.selbenix.maggio.library.news.News3000Fragment
import fi.selbenix.maggio.library.news.NewsFragment
import fi.selbenix.maggio.library.news.analytics.PageViewEventListener
import fi.selbenix.maggio.library.ui.tabs.TabGroup
import fi.selbenix.maggio.library.ui.tabs.TabTitleProvider

/**
 * Adapter for the library's tab bar and pages.
 */
class LibraryPageAdapter(
    private val localeContext: LocaleContext,
    fm: FragmentManager,
    private val context: Context,
    private val productAccessGroupDisplay: ProductAccessGroupDisplay?,
    private val listener: Callbacks,
    private val allAccessEntitlementProductTags: Array<String>?,
    private val shouldCreateN3KFragments: () -> Boolean,
    private val groupId: String,
) : FragmentStatePagerAdapter(fm, BEHAVIOR_SET_USER_VISIBLE_HINT) {

    /**
     * Called after every setTabConfigurations; animate is true only when the new tabs differ from
     * the previous ones and this is not the first call.
     */
    interface Callbacks {
        fun onPagesChanged(animate: Boolean)
    }

    /**
     * Fragments created by getItem, keyed by position; getFragmentAt reads this, and destroyItem
     * removes entries so a destroyed fragment is not returned.
     */
    private val registeredFragments = SparseArray<Fragment>()

    /**
     * Stays true until the first setTabConfigurations finishes, which keeps the initial tab set
     * from being reported as animated.
     */
    private var firstTabsSet = true
    /**
     * Grows by the previous tab count whenever different tabs arrive, e.g. replacing 5 tabs with
     * other tabs moves it from 0 to 5.
     */
    private var itemIdentifierStart = 0

    val tabTitleProvider: TabTitleProvider = object : TabTitleProvider {
        override fun getCount(): Int = this@LibraryPageAdapter.count

        // Special tabs take their pinning from specialTabConfigurations, defaulting to 2 (right)
        // before any special settings exist; ordinary tabs use their own pinning.
        override fun getTabGroup(position: Int): TabGroup = when {
            positionIsBookmarks(position) -> {
                pinningToTabGroup(specialTabConfigurations?.bookmarksPinning ?: 2)
            }
            positionIsDownloads(position) -> {
                pinningToTabGroup(specialTabConfigurations?.downloadsPinning ?: 2)
            }
            positionIsSettings(position) -> {
                pinningToTabGroup(specialTabConfigurations?.settingsPinning ?: 2)
            }
            // Elvis binds tighter than the comparison, so this reads (size ?: 0) > position; with
            // no configurations it is false for any non-negative position.
            tabConfigurations?.size ?: 0 > position -> {
                pinningToTabGroup(tabConfigurations!![position].pinning)
            }
            else -> TabGroup.TAB_GROUP_CENTER
        }

        override fun getTitle(position: Int): String = getPageTitle(position).toString()

        override fun getTitleView(position: Int): View = getViewForIndex(position)
    }

    private var tabConfigurations: Array<TabConfiguration>? = null
    private var specialTabConfigurations: SpecialTabsConfiguration? = null

    /**
     * Special identifiers are checked first, then the tab's fields in a fixed priority:
     * mainProductTags, isNewsTab, contentUrl, productTags, springboardConfig. The first that
     * applies decides the fragment type. If none applies, a preview deployment gets a settings
     * page and otherwise null is returned.
     */
    private fun createFragment(position: Int): Fragment? {
        if (positionIsBookmarks(position)) {
            return BookmarksFragment.newInstance()
        }

        if (positionIsDownloads(position)) {
            return DownloadedIssuesFragment.newInstance(position)
        }

        if (positionIsSettings(position)) {
            return SettingsPageFragment.newInstance()
        }

        // When tabConfigurations is null the special checks above already returned false, so
        // control skips straight to the preview fallback.
        tabConfigurations?.let { tabs ->
            val tabConfiguration = tabs[position]
            val mainProductTags = tabConfiguration.mainProductTags
            val secondaryProductTags = tabConfiguration.secondaryProductTags
            val publishDateTimezone = tabConfiguration.publishDateTimezone
            val organizationTag = tabConfiguration.organizationTag
            val publishDateAdditionalSecondaryProductTags = tabConfiguration.publishDateAdditionalSecondaryProductTags
            val newsFeedConfig = tabConfiguration.newsFeedConfig
            val springboardConfig = tabConfiguration.springboardConfig
            val isNewsTab = tabConfiguration.isNewsTab
            val contentUrl = tabConfiguration.contentUrl
            val productTags = tabConfiguration.productTags
            val editorialPicksConfiguration = tabConfiguration.editorialPicksConfiguration
            if (mainProductTags != null) {
                return LatestIssuesFragment.newInstance(
                    mainProductTags,
                    secondaryProductTags,
                    organizationTag,
                    publishDateAdditionalSecondaryProductTags,
                    publishDateTimezone,
                    newsFeedConfig,
                    position,
                    allAccessEntitlementProductTags,
                    groupId,
                )
            } else if (isNewsTab) {
                // The flag is read each time a news fragment is created, so a change only affects
                // news fragments built afterwards.
                return if (shouldCreateN3KFragments.invoke()) {
                    News3000Fragment.newInstance(
                        position,
                        newsFeedConfig,
                        firstAdSlotIdentifier,
                        allAccessEntitlementProductTags,
                        groupId,
                    )
                } else {
                    NewsFragment.newInstance(
                        position,
                        newsFeedConfig,
                        firstAdSlotIdentifier,
                        allAccessEntitlementProductTags,
                        groupId,
                    )
                }
            } else if (contentUrl != null) {
                // When no decorator is registered, or it returns null, the URL is passed on
                // undecorated.
                val decoratedUrl = UrlAnalyticsDecoratorHolder.decorator()
                    ?.decorateUrl(contentUrl)
                    ?: contentUrl
                return WebFragment.createWebFragment(
                    decoratedUrl,
                    position,
                    PageViewEventListener.PageViewEventNavigationSource.SECTION_FRONT,
                    false,
                )
            } else if (productTags != null) {
                return ProductsFragment.newInstance(productTags, organizationTag, position, newsFeedConfig, groupId)
            } else if (springboardConfig != null) {
                // Springboard entries are resolved against the same tab array that is being
                // displayed.
                val springboardTabs = getSpringboardTabs(springboardConfig, tabs)
                return SpringboardFragment.newInstance(
                    springboardConfig,
                    springboardTabs,
                    position,
                    editorialPicksConfiguration,
                    productAccessGroupDisplay,
                )
            }
        }

        // Reached for tabs whose configuration sets none of the fields above.
        if (LibraryDeployment.isPreview()) {
            return SettingsPageFragment.newInstance()
        }
        return null
    }

    /**
     * Every news tab gets the same value: the first non-null adSlotIdentifier in tab order. For
     * tabs [no feed, feed with null slot, feed with slot "a"], the result is "a".
     */
    private val firstAdSlotIdentifier: String?
        get() {
            tabConfigurations?.let { tabConfigurations ->
                for (tab in tabConfigurations) {
                    if (tab.newsFeedConfig?.adSlotIdentifier != null) {
                        return tab.newsFeedConfig!!.adSlotIdentifier
                    }
                }
            }
            return null
        }

    /**
     * Output follows the order of springboardConfig.productTags. Each id is matched to the first
     * tab with that identifier. Ids with no matching tab are skipped silently, and a match without
     * productTags is skipped with a warning. A repeated id yields a repeated entry.
     */
    private fun getSpringboardTabs(
        springboardConfig: SpringboardConfig,
        tabConfigs: Array<TabConfiguration>,
    ): Array<SpringboardTab> {
        val springboardTabs: MutableList<SpringboardTab> = ArrayList()
        for (id in springboardConfig.productTags) {
            for (tabConfig in tabConfigs) {
                if (id == tabConfig.identifier) {
                    val productTags = tabConfig.productTags
                    if (productTags == null) {
                        Log.warn("No product tags in tab configuration.")
                        break
                    }
                    springboardTabs.add(SpringboardTab(id, productTags))
                    break
                }
            }
        }
        return springboardTabs.toTypedArray()
    }

    /**
     * Bookmarks, downloads and settings tabs get an icon from the asset pack by file name, falling
     * back to a bundled drawable when the pack or file is absent; every other tab gets an empty
     * TextView.
     */
    private fun getViewForIndex(index: Int): View {
        val resources = context.resources
        val assetPack = AssetPackHolder.assetPack
        return if (positionIsBookmarks(index)) {
            ImageView(context).apply {
                val drawable = assetPack?.getDrawable("bookmark-tabbar-icon.png")
                if (drawable != null) {
                    setImageDrawable(drawable)
                } else {
                    setImageDrawable(resources.getDrawable(R.drawable.ic_bookmark_black_24dp, null))
                }
            }
        } else if (positionIsDownloads(index)) {
            ImageView(context).apply {
                val drawable = assetPack?.getDrawable("archive-tabbar-icon.png")
                if (drawable != null) {
                    setImageDrawable(drawable)
                } else {
                    setImageDrawable(resources.getDrawable(R.drawable.ic_archive_black_24dp, null))
                }
            }
        } else if (positionIsSettings(index)) {
            ImageView(context).apply {
                val drawable = assetPack?.getDrawable("settings-tabbar-icon.png")
                if (drawable != null) {
                    setImageDrawable(drawable)
                } else {
                    setImageDrawable(resources.getDrawable(R.drawable.ic_settings_black_24dp, null))
                }
            }
        } else {
            TextView(context)
        }
    }

    /**
     * find yields null when no identifier matches or the configurations are null, and both cases
     * become POSITION_NONE.
     */
    private fun indexOfFragmentById(id: String): Int {
        val result = tabConfigurations
            ?.withIndex()
            ?.find { it.value.identifier == id }
            ?.index
        return if (result == null || result == -1) {
            POSITION_NONE
        } else {
            result
        }
    }

    /**
     * 1 maps to left, 0 to center, 2 to right, and any other value to center.
     */
    private fun pinningToTabGroup(pinning: Int): TabGroup {
        return when (pinning) {
            1 -> TabGroup.TAB_GROUP_LEFT
            0 -> TabGroup.TAB_GROUP_CENTER
            2 -> TabGroup.TAB_GROUP_RIGHT
            else -> TabGroup.TAB_GROUP_CENTER
        }
    }

    private fun positionIsBookmarks(position: Int): Boolean = positionIsId(position, "_bookmarks_")

    private fun positionIsDownloads(position: Int): Boolean = positionIsId(position, "_downloads_")

    /**
     * Returns false while there are no configurations; otherwise the position must be a valid
     * index into the array.
     */
    private fun positionIsId(position: Int, id: String): Boolean {
        val tabConfigs = tabConfigurations
        if (tabConfigs == null || tabConfigs.isEmpty()) {
            return false
        }
        return tabConfigs[position].identifier == id
    }

    private fun positionIsSettings(position: Int): Boolean = positionIsId(position, "_settings_")

    /**
     * Asks the pager to re-query pages without changing the configurations; an
     * IllegalStateException thrown by the notification is swallowed.
     */
    fun clear() {
        try {
            notifyDataSetChanged()
        } catch (e: IllegalStateException) {
            // Ignored.
        }
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        super.destroyItem(container, position, item)
        registeredFragments.remove(position)
    }

    override fun getCount(): Int {
        return tabConfigurations?.size ?: 0
    }

    fun getFragmentAt(position: Int): Fragment? = registeredFragments[position]

    /**
     * When no fragment type applies, a plain Fragment is returned unregistered;
     * getItemPosition(Any) always reports that class as POSITION_NONE, so it is rebuilt on the
     * next change.
     */
    override fun getItem(position: Int): Fragment {
        val fragment = createFragment(position)
        if (fragment != null) {
            registeredFragments.put(position, fragment)
        }
        return fragment ?: Fragment()
    }

    /**
     * Returns the position of the tab with the given identifier, or POSITION_NONE if there is none.
     */
    fun getItemPosition(tabIdentifier: String): Int {
        // Linear scan that returns the first tab whose identifier matches.
        val configs = tabConfigurations ?: return POSITION_NONE
        val size = configs.size
        if (size > 0) {
            val lastIndex = size - 1
            for (i in 0..lastIndex) {
                if (tabIdentifier == configs[i].identifier) {
                    return i
                }
            }
        }
        return POSITION_NONE
    }

    /**
     * Special tabs get localized titles; other tabs use their configured name, and an empty string
     * when configurations are null, the position is out of range or the name is null.
     */
    override fun getPageTitle(position: Int): CharSequence {
        return when {
            positionIsBookmarks(position) -> localeContext.getString(R.string.ui_tab_title_bookmarks)
            positionIsDownloads(position) -> localeContext.getString(R.string.ui_tab_title_downloads)
            positionIsSettings(position) -> localeContext.getString(R.string.ui_menu_title_settings)
            else -> {
                val configs = tabConfigurations ?: return ""
                when {
                    position !in 0..configs.size - 1 -> {
                        Log.error("Postion out of tabConfigurations bound")
                        ""
                    }
                    configs.size == 0 -> ""
                    else -> configs[position].name ?: ""
                }
            }
        }
    }

    /**
     * Use this to set up the tabbar onscreen.
     */
    fun setTabConfigurations(
        tabConfigurations: Array<TabConfiguration>,
        specialTabConfigurations: SpecialTabsConfiguration,
    ) {
        // contentEquals compares element by element, and a null previous array never equals the
        // new one, so the very first call always counts as a change.
        var sameTabs = this.tabConfigurations.contentEquals(tabConfigurations)
        sameTabs = sameTabs and (this.specialTabConfigurations == specialTabConfigurations)

        // Example: replacing tabs [A, B] with [A, C] gives sameTabs false, so animatePageChanges
        // is true and itemIdentifierStart grows by 2.
        val animatePageChanges = !sameTabs
        val previousTabCount = this.tabConfigurations?.size ?: 0
        if (animatePageChanges) {
            itemIdentifierStart += previousTabCount
        }

        this.tabConfigurations = tabConfigurations
        this.specialTabConfigurations = specialTabConfigurations
        // The fields must be assigned first because the pager calls getCount and getItemPosition
        // during this notification and reads them.
        notifyDataSetChanged()

        // On the first call animation is suppressed even though the tabs are new.
        listener.onPagesChanged(animatePageChanges and !firstTabsSet)

        firstTabsSet = false
    }

    /**
     * Tells the pager where an existing fragment belongs. A fragment whose tab still matches the
     * configuration at its position keeps that position; otherwise POSITION_NONE is returned so the
     * pager replaces it.
     */
    override fun getItemPosition(fragment: Any): Int {
        // Special fragments are located by identifier, so they follow their tab to wherever it now
        // sits, or are replaced if it is gone.
        return if (fragment is BookmarksFragment) {
            indexOfFragmentById("_bookmarks_")
        } else if (fragment is DownloadedIssuesFragment) {
            indexOfFragmentById("_downloads_")
        } else if (fragment is SettingsPageFragment) {
            indexOfFragmentById("_settings_")
        } else {
            val configuration = tabConfigurations
            if (configuration == null) {
                return POSITION_NONE
            } else if (configuration.size == 0) {
                Log.warn("asked for position of ProductsFragment when no products loaded?, fragment: $fragment")
                return POSITION_NONE
            }
            // The exact class check catches only the plain Fragment from getItem, not subclasses.
            if (fragment.javaClass == Fragment::class.java) {
                return POSITION_NONE
            }
            // Every other fragment type must carry its creation position and a matches check
            // against a tab configuration.
            if (fragment !is TabConfigEquality) {
                throw IllegalStateException("Fragment type not supported")
            }
            // The array has shrunk past the fragment's remembered position, so the pager is told
            // to replace it.
            if (fragment.position >= configuration.size) {
                Log.warn("Fragment does not have an associated tab configuration")
                return POSITION_NONE
            }
            val existingTab = configuration[fragment.position]
            // A fragment is never moved: it keeps its original position only while the
            // configuration now there still matches it.
            if (fragment.matches(existingTab)) {
                fragment.position
            } else {
                POSITION_NONE
            }
        }
    }
}
