/*
 * Shows springboard issues from its arguments: the springboard config, its tabs, its pager
 * position and optional access group labels. onCreate builds one MultiProductLoader over every
 * tab's product tags. Each loader result is reduced to the first matching issue per tab, in tab
 * order, and showIssues pushes these into the adapter, split into readable and unreadable sections
 * when access grouping applies. The loader runs only between onResume and onPause. A tap is mapped
 * back to its tab and forwarded to the hosting activity.
 */
package fi.selbenix.maggio.library.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ctinsider.newsapp.R
import fi.selbenix.editions.internal.catalog.CatalogEntry
import fi.selbenix.editions.internal.entitlements.IssueAccess
import fi.selbenix.maggio.library.entitlements.MultiEntitlementsProviderHolder
import fi.selbenix.maggio.library.loader.IssueLoader
import fi.selbenix.maggio.library.loader.MultiProductLoader
import fi.selbenix.maggio.library.model.EditorialPicksConfiguration
import fi.selbenix.maggio.library.model.ProductAccessGroupDisplay
import fi.selbenix.maggio.library.model.SpringboardConfig
import fi.selbenix.maggio.library.model.TabConfiguration

/**
 * The newest issue of each springboard tab in a grid; tapping one switches to that tab. With
 * access grouping and group names, issues the user can read come first under their own header.
 */
class SpringboardFragment : Fragment(), IssueLoader.IssueLoaderListener, TabConfigEquality, ScrollableFragment {
    private lateinit var springboardConfig: SpringboardConfig
    private lateinit var springboardTabs: Array<SpringboardTab>
    private var productAccessGroupDisplay: ProductAccessGroupDisplay? = null
    /**
     * Stays -1 until onCreate reads the argument, and stays -1 if the argument is missing.
     */
    private var position = -1
    private var callbacks: SpringboardCallbacks? = null
    private lateinit var issuesLoader: MultiProductLoader
    /**
     * Set in onCreateView; showIssues does nothing while it is null, for example when results
     * arrive before the view exists.
     */
    private var adapter: SpringboardAdapter? = null
    private var gridView: RecyclerView? = null
    /**
     * Holds the newest issue of each tab that has one, so a recreated view can show them at once.
     */
    private var issues: List<CatalogEntry> = emptyList()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Null when the host does not implement SpringboardCallbacks, and taps are then ignored.
        callbacks = context as? SpringboardCallbacks
    }

    override fun onDetach() {
        super.onDetach()
        callbacks = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = requireArguments()
        // These casts expect arguments built by newInstance; other arguments throw here.
        springboardConfig = arguments.getSerializable(KEY_SPRINGBOARD_CONFIG) as SpringboardConfig
        springboardTabs = (arguments.getSerializable(KEY_SPRINGBOARD_TABS) as SpringboardTabsInfo).productTags
        productAccessGroupDisplay = arguments.getParcelable(KEY_PRODUCT_ACCESS_GROUP_DISPLAY)
        position = arguments.getInt(KEY_POSITION, -1)
        // Tags shared by several tabs are loaded once: tabs [a, b] and [b, c] give a loader over
        // a, b and c.
        val productTags = springboardTabs.flatMap { it.productTags.asList() }.distinct().toTypedArray()
        issuesLoader = MultiProductLoader(productTags, null).apply { setListener(this@SpringboardFragment) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.m_fragment_springboard_tabs, container, false)
        val context = requireContext()
        val columnCount = columnCount(context)
        val adapter = SpringboardAdapter(context, springboardConfig.issueTitle, columnCount, ::onIssueClicked)
        // A null column count means a 3-column grid, while the adapter still receives the null.
        val layoutManager = GridLayoutManager(context, columnCount ?: DEFAULT_COLUMN_COUNT)
        // Headers and the footer span the whole row.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // Issue cells take one span and every other type takes the whole row, for example 3 of
            // 3.
            override fun getSpanSize(position: Int): Int =
                if (adapter.getItemViewType(position) == SpringboardAdapter.VIEW_HOLDER_TYPE_ISSUE) 1 else layoutManager.spanCount
        }
        gridView = view.findViewById<RecyclerView>(R.id.m_springboard_grid).apply {
            this.layoutManager = layoutManager
            this.adapter = adapter
        }
        this.adapter = adapter
        // Shows issues loaded before this view was created, for example after the view is
        // recreated.
        showIssues()
        return view
    }

    override fun onResume() {
        super.onResume()
        issuesLoader.resume()
        // Refreshing on every resume reloads the issues whenever the user returns to the page.
        issuesLoader.refresh()
    }

    override fun onPause() {
        super.onPause()
        issuesLoader.pause()
    }

    override fun onIssuesLoaded(loader: IssueLoader, issues: List<CatalogEntry>) {
        // The loader lists the newest issues first, so each tab takes its first match.
        this.issues = springboardTabs.mapNotNull { tab -> issues.firstOrNull { it.productTag in tab.productTags } }
        showIssues()
    }

    private fun showIssues() {
        val adapter = adapter ?: return
        val groupDisplay = productAccessGroupDisplay
        // Grouping needs both the ACCESS setting and the group names; otherwise all issues go into
        // one section with an empty title.
        if (springboardConfig.grouping == SpringboardConfig.Grouping.ACCESS && groupDisplay != null) {
            val accessProvider = MultiEntitlementsProviderHolder.multiEntitlementsProvider
            // Only HAS_ACCESS counts as readable; any other access value goes into the second
            // section, and each section keeps its order.
            val (withAccess, withoutAccess) = issues.partition { accessProvider.accessToIssue(it) == IssueAccess.HAS_ACCESS }
            adapter.setIssuesSections(
                CatalogEntryGroup(groupDisplay.accessibleGroupName, withAccess),
                CatalogEntryGroup(groupDisplay.inaccessibleGroupName, withoutAccess),
            )
        } else {
            adapter.setIssuesSections(CatalogEntryGroup("", issues), null)
        }
    }

    private fun onIssueClicked(issue: CatalogEntry) {
        // The first tab listing the issue's product wins; an issue that matches no tab does
        // nothing.
        val tab = springboardTabs.firstOrNull { issue.productTag in it.productTags } ?: return
        callbacks?.onSpringboardIssueSelected(tab.identifier)
    }

    /** The configured column count for this screen size and orientation; null when not set. */
    private fun columnCount(context: Context): Int? {
        val configuration = context.resources.configuration
        return when {
            // Screens under 600 dp on their shortest side use the compact setting in either
            // orientation; larger screens pick landscape only when width exceeds height, so
            // 1280x800 dp is landscape and a square screen is portrait.
            configuration.smallestScreenWidthDp < LARGE_SCREEN_MIN_WIDTH_DP -> springboardConfig.columnsCompactPortrait
            configuration.screenWidthDp > configuration.screenHeightDp -> springboardConfig.columnsLargeLandscape
            else -> springboardConfig.columnsLargePortrait
        }
    }

    override fun getPosition(): Int = position

    /**
     * A page matches only a configuration with an equal springboard config.
     */
    override fun matches(tabConfiguration: TabConfiguration): Boolean = tabConfiguration.springboardConfig == springboardConfig

    override fun resetScroll() {
        // Scrolls smoothly to the first item; does nothing while there is no view.
        gridView?.smoothScrollToPosition(0)
    }

    companion object {
        private const val KEY_SPRINGBOARD_CONFIG = "springboard_config"
        private const val KEY_SPRINGBOARD_TABS = "springboard_tabs"
        private const val KEY_POSITION = "position"
        private const val KEY_EDITORIAL_PICKS_CONFIGURATION = "editorial_picks_configuration"
        private const val KEY_PRODUCT_ACCESS_GROUP_DISPLAY = "product_access_group_display"
        private const val DEFAULT_COLUMN_COUNT = 3
        private const val LARGE_SCREEN_MIN_WIDTH_DP = 600

        /**
         * JvmStatic lets Java callers call this as a static method.
         */
        @JvmStatic
        fun newInstance(
            springboardConfig: SpringboardConfig,
            springboardTabs: Array<SpringboardTab>,
            position: Int,
            editorialPicksConfiguration: EditorialPicksConfiguration?,
            productAccessGroupDisplay: ProductAccessGroupDisplay?,
        ): SpringboardFragment = SpringboardFragment().apply {
            // All values go into the arguments, so a fragment recreated by the system reads the
            // same values in onCreate.
            arguments = Bundle().apply {
                putSerializable(KEY_SPRINGBOARD_CONFIG, springboardConfig)
                // The tab array is wrapped in SpringboardTabsInfo to be stored as one
                // Serializable; onCreate unwraps it through productTags.
                putSerializable(KEY_SPRINGBOARD_TABS, SpringboardTabsInfo(springboardTabs))
                putInt(KEY_POSITION, position)
                putSerializable(KEY_EDITORIAL_PICKS_CONFIGURATION, editorialPicksConfiguration)
                putParcelable(KEY_PRODUCT_ACCESS_GROUP_DISPLAY, productAccessGroupDisplay)
            }
        }
    }
}
