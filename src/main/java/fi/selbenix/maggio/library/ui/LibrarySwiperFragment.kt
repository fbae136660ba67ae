/*
 * Shows a swipeable library of tabs. Its tab id list and optional group name come from the
 * fragment arguments that create packs into a Bundle. onCreate loads the user profile and tabs,
 * and onCreateView inflates either a compact menu layout or a sliding-tab layout. onViewCreated
 * installs the app bar scrolling behavior and builds a LibrarySwiperViewController, which onPause
 * and onResume then forward to. A visibility call that arrives before the controller exists is
 * held in a flag and replayed once the controller is built.
 */
package fi.selbenix.maggio.library.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.ctinsider.newsapp.R
import com.google.android.material.appbar.AppBarLayout
import fi.selbenix.common.ui.tabbar.TabVisibility
import fi.selbenix.common.utils.getCompatFragmentManager
import fi.selbenix.editions.internal.util.LocaleContext
import fi.selbenix.editions.internal.util.LocaleContextHolder
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.io.model.AppConfig
import fi.selbenix.maggio.library.model.SpecialTabsConfiguration
import fi.selbenix.maggio.library.model.groupIdOrDefault
import fi.selbenix.maggio.library.ui.config.AppLogoPosition
import fi.selbenix.maggio.library.ui.config.NavigationMode
import fi.selbenix.maggio.library.ui.libraryswiper.AppLogoProvider
import fi.selbenix.maggio.library.ui.libraryswiper.LibrarySwiperViewController
import fi.selbenix.maggio.library.ui.libraryswiper.TabNavigationController
import fi.selbenix.maggio.library.ui.tabs.MenuTabNavigator
import fi.selbenix.maggio.library.ui.tabs.SlidingTabLayout
import fi.selbenix.maggio.library.ui.view.AppBarScrollingBehavior
import fi.selbenix.maggio.library.ui.view.LibraryPageScroller

class LibrarySwiperFragment : Fragment(), TabVisibility {

    private var userProfile: UserProfile? = null
    private var librarySwiperViewController: LibrarySwiperViewController? = null
    private var tabs: ArrayList<String>? = null
    /**
     * Set by onTabDidBecomeVisible while no controller exists, and cleared by onViewCreated after
     * the call is replayed.
     */
    private var pendingOnTabDidBecomeVisible = false
    private val localeContext: LocaleContext = LocaleContextHolder.INSTANCE.localeContext
    var appLogoProvider = AppLogoProvider ()

    /**
     * Returns null when the fragment manager, context, tab list, user profile or view is missing.
     * For example, a fragment built without the tab id argument gets no controller, so lifecycle
     * forwarding and visibility replay do nothing.
     */
    private fun createViewPagerViewController(config: AppConfig, pager: ViewPager): LibrarySwiperViewController? {
        val fragmentManager = getCompatFragmentManager() ?: return null
        val context = context ?: return null
        val tabs = tabs ?: return null
        val userProfile = userProfile ?: return null
        val view = view ?: return null
        val navCtx = this.userProfile
        // With no profile app config, a SpecialTabsConfiguration(0, 0, 0) is used instead.
        val configuration: SpecialTabsConfiguration = navCtx?.getAppConfig()?.specialTabsConfiguration
                    ?: SpecialTabsConfiguration(0, 0, 0)
        val key = config.allAccessEntitlementProductTags
        val display = config.productAccessGroupDisplay

        val layout = view.findViewById<SlidingTabLayout>(R.id.m_sliding_tabs)
        val navigator = view.findViewById<MenuTabNavigator>(R.id.m_tabs_menu_drawer)
        val appLogoView = view.findViewById<ImageView>(R.id.m_app_logo)
        val position: AppLogoPosition = this.userProfile?.appConfig?.appLogoPosition ?: AppLogoPosition.LEFT

        // The controller receives a factory rather than a finished TabNavigationController because
        // the LibraryPageScroller needs a LibraryPageAdapter, which this method does not have.
        val tabNavigationControllerFactory : (LibraryPageAdapter) -> TabNavigationController = { adapter ->
            TabNavigationController(
                context,
                layout,
                navigator,
                appLogoView,
                LibraryPageScroller(pager, adapter),
                position,
                appLogoProvider
            )
        }

        return LibrarySwiperViewController(
            pager,
            view.findViewById<AppBarLayout>(R.id.appbar),
            localeContext,
            tabs,
            groupIdOrDefault(arguments?.getString(TAB_GROUP_NAME_KEY)),
            userProfile,
            fragmentManager,
            context,
            key,
            display,
            configuration,
            tabNavigationControllerFactory
        )
    }

     override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.userProfile = UserProfile.newInstance(context)
        this.tabs = arguments?.getStringArrayList(TAB_IDS_KEY)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val compactPreferredForDevice = resources.getBoolean(R.bool.m_use_compact_tab_navigator)
        // A missing profile or app config falls back to AUTO.
        val navigationMode = userProfile?.appConfig?.navigationMode ?: NavigationMode.AUTO

        // TABBED and MENU force a layout. AUTO picks the compact menu only when the device
        // resource prefers it and a menu logo drawable exists. For example, if compact is
        // preferred but there is no drawable, the sliding-tab layout is used.
        val useMenuTabNavigator = when (navigationMode) {
            NavigationMode.AUTO -> compactPreferredForDevice && null != appLogoProvider.appLogoDrawableForMenuTabNavigator
            NavigationMode.TABBED -> false
            NavigationMode.MENU -> true
        }

        val contentView = if (useMenuTabNavigator) {
            inflater.inflate(R.layout.m_library_swiper_compact, container, false)
        } else {
            // Fall back to layout with sliding tab layout
            inflater.inflate(R.layout.m_library_swiper, container, false)
        }

        return contentView
    }

    override fun onPause() {
        super.onPause()
        this.librarySwiperViewController?.onPause()
    }

    override fun onResume() {
        super.onResume()
        this.librarySwiperViewController?.onResume()
    }

    override fun onTabDidBecomeVisible() {
        if (librarySwiperViewController == null) {
            // The view controller is only created in onViewCreated,
            // so remember the call and replay it from there.
            this.pendingOnTabDidBecomeVisible = true
        } else {
            // This branch runs directly when the controller already exists, and also when
            // onViewCreated replays a pending call.
            librarySwiperViewController?.onSwiperDidAppear()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val hideHeaderOnScroll: Boolean = userProfile?.appConfig?.hideHeaderOnScroll ?: false
        val context = requireContext()
        // The behavior is attached to the app bar even when there is no app config, and header
        // hiding defaults to false.
        val appBarScrollingBehavior : AppBarScrollingBehavior? = AppBarScrollingBehavior(context, null, hideHeaderOnScroll)
        val appBarParams = view.findViewById<View>(R.id.appbar).layoutParams as CoordinatorLayout.LayoutParams
        appBarParams.behavior = appBarScrollingBehavior

        val appConfig = userProfile?.appConfig
        // Without an app config no controller is created, so a pending visibility flag stays set.
        if (appConfig != null) {
            val pager = view.findViewById<ViewPager>(R.id.m_viewpager)
            this.librarySwiperViewController = createViewPagerViewController(appConfig, pager)

            // The replay comes after the controller is assigned, so onTabDidBecomeVisible takes
            // the non-null branch instead of setting the flag again.
            if (pendingOnTabDidBecomeVisible) {
                onTabDidBecomeVisible()
                pendingOnTabDidBecomeVisible = false
            }
        }
    }

    companion object {

        private const val TAB_IDS_KEY = "TAB_IDS_KEY"

        private const val TAB_GROUP_NAME_KEY = "TAB_GROUP_NAME_KEY"

        /**
         * Stores the tab ids and the possibly null group name as arguments, so onCreate and
         * createViewPagerViewController can read them later.
         */
        fun create(tabs: ArrayList<String>, groupName: String?): LibrarySwiperFragment {

            val fragment = LibrarySwiperFragment()
            val arguments = Bundle()
            arguments.putStringArrayList(TAB_IDS_KEY, tabs)
            arguments.putString(TAB_GROUP_NAME_KEY, groupName)
            fragment.arguments = arguments

            return fragment
        }
    }
}
