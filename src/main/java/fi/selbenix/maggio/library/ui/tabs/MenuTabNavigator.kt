/*
 * A drawer layout used as a tab navigator: a toolbar shows the current tab's title, and a menu
 * button opens a drawer list of tabs that moves the pager to the tab that is picked. Child views
 * are bound in onFinishInflate, so setTheme and setTabTitleProvider need inflation to have
 * finished first. The pager is stored by setViewPager and then read by the drawer, the title
 * display and the page listener setter. showTitle reads the title provider and the logo whenever
 * the selected page changes.
 */
package fi.selbenix.maggio.library.ui.tabs

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.ctinsider.newsapp.R
import fi.selbenix.maggio.library.ui.view.TapToScrollToTopListener

class MenuTabNavigator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defAttrs: Int = 0) :
    DrawerLayout(context, attrs, defAttrs), TabNavigator {

    /**
     * Set by setAppLogo and read by setTheme, so it affects tinting only if setAppLogo runs before
     * setTheme.
     */
    private var colorizeAppLogo = false
    private var appLogo: Drawable? = null
    private lateinit var toolbar: View
    private lateinit var menuButton: ImageButton
    private lateinit var tabsListView: RecyclerView
    private lateinit var tabTitleView: TextView
    private lateinit var tabTitleImageView : ImageView
    private lateinit var tabListManager: TabListManager
    private var topScrollListener: TapToScrollToTopListener? = null
    private var viewPager: ViewPager? = null
    private var tabTitleProvider: TabTitleProvider? = null

    override fun onFinishInflate() {
        super.onFinishInflate()

        toolbar = findViewById(R.id.m_tabs_menu_toolbar)
        menuButton = findViewById(R.id.m_tabs_toc_button)
        tabsListView = findViewById(R.id.m_tabs_toc_list_view)
        tabTitleView = findViewById(R.id.m_tab_title_view)
        tabTitleImageView = findViewById(R.id.m_tab_title_image_view)

        // Both the text title and the logo image pass taps to the scroll-to-top listener; taps
        // before a listener is set do nothing.
        tabTitleView.setOnClickListener {
            topScrollListener?.onTapToScrollToTop()
        }

        tabTitleImageView.setOnClickListener {
            topScrollListener?.onTapToScrollToTop()
        }

        val linearLayoutManger = LinearLayoutManager(context)
        linearLayoutManger.orientation = RecyclerView.VERTICAL
        tabsListView.layoutManager = linearLayoutManger
    }

    fun setAppLogo(
        appLogo: Drawable,
        colorizeAppLogo: Boolean
    ) {
        this.colorizeAppLogo = colorizeAppLogo
        this.appLogo = appLogo
    }

    /**
     * Without a pager the listener is dropped and Unit is returned, so callers attach the pager
     * first.
     */
    override fun setOnPageChangeListener(onPageChangeListener: ViewPager.OnPageChangeListener) =
        viewPager?.addOnPageChangeListener(onPageChangeListener) ?: Unit

    override fun setTabTitleProvider(tabTitleProvider: TabTitleProvider) {
        this.tabTitleProvider = tabTitleProvider
        val layoutInflater = LayoutInflater.from(context)
        // Picking a tab in the drawer smooth-scrolls the pager to it; before a pager is set the
        // pick does nothing.
        tabListManager =
            TabListManager(tabsListView, this, tabTitleProvider, layoutInflater) { tab ->
                viewPager?.setCurrentItem(tab, true)
            }

        // The drawer opens at the current page, or at 0 without a pager, and the title for that
        // page is shown right away.
        menuButton.setOnClickListener { tabListManager.openDrawer(viewPager?.currentItem ?: 0) }
        showTitle(viewPager?.currentItem ?: 0)
    }

    override fun setTapToScrollToTopListener(listener: TapToScrollToTopListener) {
        topScrollListener = listener
    }

    override fun setTheme(theme: TabNavigatorTheme) {
        toolbar.setBackgroundColor(theme.backgroundColor)
        menuButton.setColorFilter(theme.selectedIndicatorColor)
        tabTitleView.setTextColor(theme.selectedItemTitleStyle.color)
        tabTitleView.typeface = theme.selectedItemTitleStyle.typeface
        tabTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, theme.selectedItemTitleStyle.textSizeSP)

        // A true flag tints the logo with the selected title color; false clears any earlier tint.
        if (colorizeAppLogo){
            tabTitleImageView.setColorFilter(theme.selectedItemTitleStyle.color)
        }
        else{
            tabTitleImageView.clearColorFilter()
        }
    }

    override fun setViewPager(viewPager: ViewPager) {
        // Passing the same pager again returns early, so its title listener is not added twice.
        if (viewPager == this.viewPager) {
            return
        }

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageSelected(position: Int) {
                showTitle(position)
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {}

        })
        this.viewPager = viewPager
    }

    private fun showTitle(position: Int) {
        // Page 0 shows the logo image instead of text, even if no logo was set; for page 3 the
        // image is hidden and getTitle(3) is shown.
        if (position == 0) {
            tabTitleImageView.visibility = View.VISIBLE
            tabTitleView.visibility = View.GONE

            tabTitleImageView.setImageDrawable(appLogo)
        } else {
            // Without a title provider, pages other than 0 leave the toolbar unchanged.
            val tabTitleProvider = tabTitleProvider ?: return
            tabTitleImageView.visibility = View.GONE
            tabTitleView.visibility = View.VISIBLE
            tabTitleView.text = tabTitleProvider.getTitle(position)
        }
    }
}
