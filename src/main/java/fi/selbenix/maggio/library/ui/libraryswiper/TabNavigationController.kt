/*
 * Places the app logo when constructed, then themes whichever tab navigator is present and
 * connects it to titles, the pager and scroll-to-top taps. A sliding tab layout, when given, takes
 * precedence over the menu navigator. With a sliding tab layout the logo goes into the separate
 * logo view; otherwise it goes into the menu navigator. Logo setup runs in init, so the menu
 * navigator already holds its colorize flag when setup applies the theme.
 */
package fi.selbenix.maggio.library.ui.libraryswiper

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import com.ctinsider.newsapp.R
import fi.selbenix.maggio.library.ui.config.AppLogoPosition
import fi.selbenix.maggio.library.ui.config.UiConfiguration
import fi.selbenix.maggio.library.ui.tabs.MenuTabNavigator
import fi.selbenix.maggio.library.ui.tabs.SlidingTabLayout
import fi.selbenix.maggio.library.ui.tabs.TabNavigator
import fi.selbenix.maggio.library.ui.tabs.TabNavigatorTheme
import fi.selbenix.maggio.library.ui.tabs.TabTitleProvider
import fi.selbenix.maggio.library.ui.view.LibraryPageScroller
import fi.selbenix.maggio.library.ui.view.TapToScrollToTopListener

class TabNavigationController(
    private val context: Context,
    private val slidingTabLayout: SlidingTabLayout?,
    private val menuTabNavigator: MenuTabNavigator?,
    private val appLogoView: ImageView?,
    private val libraryPageScroller: LibraryPageScroller,
    private val appLogoPosition: AppLogoPosition,
    private val appLogoProvider: AppLogoProvider
) {

    init {
        configureUI()
    }

    private fun configureUI() {
        if (slidingTabLayout != null) {
            // The logo is shown only when the provider has a drawable and a logo view exists;
            // otherwise the view is hidden.
            if (appLogoProvider.appLogoDrawable != null) {
                appLogoView?.let { appLogoView ->

                    appLogoView.setImageDrawable(appLogoProvider.appLogoDrawable)
                    appLogoView.visibility = View.VISIBLE
                    // Tapping the logo does the same as the navigator's tap-to-scroll-to-top
                    // listener.
                    appLogoView.setOnClickListener { libraryPageScroller.scrollCurrentPageToTop() }

                    // This cast needs the logo view's parent to be a LinearLayout; any other
                    // layout params throw ClassCastException.
                    val params = appLogoView.layoutParams as LinearLayout.LayoutParams
                    // LEFT pins the image to the start of its bounds, and any other position
                    // centers it; each case has its own left margin dimension.
                    if (appLogoPosition == AppLogoPosition.LEFT) {
                        appLogoView.scaleType = ImageView.ScaleType.FIT_START
                        params.leftMargin =
                            context.resources.getDimension(R.dimen.m_applogo_left_margin_when_aligned_to_the_left).toInt()
                    } else {
                        appLogoView.scaleType = ImageView.ScaleType.FIT_CENTER
                        params.leftMargin =
                            context.resources.getDimension(R.dimen.m_applogo_left_margin_when_aligned_to_the_center).toInt()
                    }
                    appLogoView.layoutParams = params

                } ?: run {
                    appLogoView?.visibility = View.GONE
                }

            } else {
                appLogoView?.visibility = View.GONE
            }
        } else {
            // The flag is true when the menu drawable equals the general logo drawable, and the
            // menu navigator then tints it with the selected title color.
            appLogoProvider.appLogoDrawableForMenuTabNavigator?.let { appLogoDrawableForMenuTabNavigator ->
                menuTabNavigator?.setAppLogo(
                    appLogoDrawableForMenuTabNavigator,
                    appLogoDrawableForMenuTabNavigator == appLogoProvider.appLogoDrawable
                )
            }
        }
    }

    /**
     * Null only when neither navigator was given, and then every navigator call below does
     * nothing.
     */
    private val navigator: TabNavigator?
        get() = slidingTabLayout ?: menuTabNavigator

    fun setViewPager(viewPager: ViewPager) {
        navigator?.setViewPager(viewPager)
    }

    fun setup(
        titleProvider: TabTitleProvider,
        viewPager: ViewPager,
        onPageChangeListener: ViewPager.OnPageChangeListener,
        uiConfig: UiConfiguration,
        isBottomPaddingHidden: Boolean
    ) {
        val colorsConfiguration = uiConfig.colorsConfiguration

        // The bottom padding is 0 when isBottomPaddingHidden is true, whatever the configured DP
        // value.
        val theme = TabNavigatorTheme(
            colorsConfiguration.colorTabBarBackground,
            colorsConfiguration.colorTabBarIndicator,
            uiConfig.tabBarSelectedIndicatorHeight,
            uiConfig.colorsConfiguration.selectionViewBackgroundColor,
            uiConfig.appUiConfiguration.tabBarSelectedItemTitleStyle,
            uiConfig.appUiConfiguration.tabBarUnselectedItemTitleStyle,
            uiConfig.appUiConfiguration.tabBarViewTopPaddingDP,
            if (isBottomPaddingHidden) 0 else uiConfig.appUiConfiguration.tabBarViewBottomPaddingDP
        )
        navigator?.setTheme(theme)
        navigator?.setTabTitleProvider(titleProvider)
        // The pager is attached before the page listener because the menu navigator drops a
        // listener that arrives while it has no pager.
        navigator?.setViewPager(viewPager)
        navigator?.setOnPageChangeListener(onPageChangeListener)
        navigator?.setTapToScrollToTopListener(object : TapToScrollToTopListener {
            override fun onTapToScrollToTop() {
                libraryPageScroller.scrollCurrentPageToTop()
            }
        })
    }

}
