/*
 * Builds one view per tab from the TabTitleProvider, puts it in the left, center or right strip by
 * its TabGroup, and keeps tabViews in provider order. setViewPager and setTabTitleProvider both
 * rebuild the tabs and may come in either order, while styling waits for setTheme. Page changes
 * from the pager restyle every tab and center the selected tab when it is in the center strip. Tab
 * taps move the pager, or call the scroll-to-top listener when the tapped tab is already current.
 */
package fi.selbenix.maggio.library.ui.tabs

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import fi.selbenix.maggio.library.ui.view.TapToScrollToTopListener
import fi.selbenix.maggio.library.ui.view.styles.TextViewStyle

/**
 * Tab bar above the library pager: tabs pinned left and right stay put, the others scroll between
 * them. Tapping the selected tab asks for a scroll to the top.
 */
class SlidingTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    LinearLayout(context, attrs, defStyle), TabNavigator {

    /**
     * The left and right strips wrap their tabs; the center strip sits inside centerScrollView and
     * scrolls horizontally.
     */
    private val leftStrip = LinearLayout(context)
    private val centerStrip = LinearLayout(context)
    private val centerScrollView = HorizontalScrollView(context).apply {
        isHorizontalScrollBarEnabled = false
        addView(centerStrip)
    }
    private val rightStrip = LinearLayout(context)

    private var viewPager: ViewPager? = null
    private var tabTitleProvider: TabTitleProvider? = null
    private var theme: TabNavigatorTheme? = null
    private var tapToScrollToTopListener: TapToScrollToTopListener? = null
    private val tabViews = mutableListOf<View>()

    /**
     * Restyles the tabs whenever the pager settles on a page, whether it got there by a swipe or a
     * tab tap.
     */
    private val selectionListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) = showSelection(position)
    }

    init {
        orientation = HORIZONTAL
        addView(leftStrip, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
        // Zero width with weight 1 gives the scroll view all the space the two fixed strips leave
        // over.
        addView(centerScrollView, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        addView(rightStrip, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
    }

    /** Called again when the pager's pages change; the tabs are then rebuilt. */
    override fun setViewPager(viewPager: ViewPager) {
        // Passing the same pager again only rebuilds the tabs; a new pager takes over
        // selectionListener from the old one, so the listener is never registered twice.
        if (viewPager != this.viewPager) {
            this.viewPager?.removeOnPageChangeListener(selectionListener)
            viewPager.addOnPageChangeListener(selectionListener)
            this.viewPager = viewPager
        }
        populateTabs()
    }

    override fun setOnPageChangeListener(onPageChangeListener: ViewPager.OnPageChangeListener) {
        viewPager?.addOnPageChangeListener(onPageChangeListener)
    }

    override fun setTabTitleProvider(tabTitleProvider: TabTitleProvider) {
        this.tabTitleProvider = tabTitleProvider
        populateTabs()
    }

    override fun setTapToScrollToTopListener(listener: TapToScrollToTopListener) {
        tapToScrollToTopListener = listener
    }

    override fun setTheme(theme: TabNavigatorTheme) {
        this.theme = theme
        setBackgroundColor(theme.backgroundColor)
        val density = resources.displayMetrics.density
        // Padding is dp times density: 8 dp at density 2.5 gives 20 px. Left and right padding
        // keep their current values.
        setPadding(paddingLeft, (theme.topPaddingDP * density).toInt(), paddingRight, (theme.bottomPaddingDP * density).toInt())
        // Without a pager the first tab is styled as selected.
        showSelection(viewPager?.currentItem ?: 0)
    }

    private fun populateTabs() {
        // Clearing all strips and tabViews first makes every call a full rebuild; without a
        // provider the bar stays empty.
        listOf(leftStrip, centerStrip, rightStrip).forEach { it.removeAllViews() }
        tabViews.clear()
        val provider = tabTitleProvider ?: return
        // 12 dp of horizontal padding per tab, turned into pixels.
        val horizontalPadding = (12 * resources.displayMetrics.density).toInt()
        for (position in 0 until provider.getCount()) {
            val tabView = provider.getTitleView(position)
            (tabView as? TextView)?.apply {
                text = provider.getTitle(position)
                gravity = Gravity.CENTER
            }
            tabView.setPadding(horizontalPadding, 0, horizontalPadding, 0)
            // position is captured per tab, so each click listener refers to its own pager page.
            tabView.setOnClickListener { onTabClicked(position) }
            val strip = when (provider.getTabGroup(position)) {
                TabGroup.TAB_GROUP_LEFT -> leftStrip
                TabGroup.TAB_GROUP_CENTER -> centerStrip
                TabGroup.TAB_GROUP_RIGHT -> rightStrip
            }
            strip.addView(tabView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
            // tabViews keeps provider order across the three strips, so its index equals the pager
            // position that showSelection compares.
            tabViews += tabView
        }
        showSelection(viewPager?.currentItem ?: 0)
    }

    private fun onTabClicked(position: Int) {
        val pager = viewPager ?: return
        // Tapping the current tab leaves the pager where it is and only notifies the scroll-to-top
        // listener, if one is set.
        if (pager.currentItem == position) {
            tapToScrollToTopListener?.onTapToScrollToTop()
        } else {
            pager.setCurrentItem(position, true)
        }
    }

    private fun showSelection(selectedPosition: Int) {
        // Until setTheme runs nothing is styled; setTheme then applies the current selection
        // itself.
        val theme = theme ?: return
        tabViews.forEachIndexed { position, tabView ->
            val selected = position == selectedPosition
            (tabView as? TextView)?.applyStyle(if (selected) theme.selectedItemTitleStyle else theme.unselectedItemTitleStyle)
            // Unselected tabs show the bar in the selection view background color.
            tabView.background = IndicatorDrawable(
                if (selected) theme.selectedIndicatorColor else theme.selectionViewBackgroundColor,
                theme.selectedIndicatorHeight,
            )
            // Only center tabs need scrolling. The scroll is posted so it runs after layout has
            // set left and the widths: a 100 px tab at left 500 in a 400 px wide scroll view
            // scrolls to 350, which centers it.
            if (selected && tabView.parent === centerStrip) {
                centerScrollView.post {
                    centerScrollView.smoothScrollTo(tabView.left - (centerScrollView.width - tabView.width) / 2, 0)
                }
            }
        }
    }

    /**
     * The style's size is applied in sp.
     */
    private fun TextView.applyStyle(style: TextViewStyle) {
        setTextColor(style.color)
        typeface = style.typeface
        setTextSize(TypedValue.COMPLEX_UNIT_SP, style.textSizeSP)
        setAllCaps(style.uppercase)
    }

    /** A bar of the indicator height along the bottom edge. */
    private class IndicatorDrawable(barColor: Int, private val barHeight: Int) : Drawable() {
        private val paint = Paint().apply { color = barColor }

        override fun draw(canvas: Canvas) {
            // Only the bottom barHeight pixels are painted; above them the tab shows whatever lies
            // behind it.
            val top = (bounds.bottom - barHeight).toFloat()
            canvas.drawRect(bounds.left.toFloat(), top, bounds.right.toFloat(), bounds.bottom.toFloat(), paint)
        }

        override fun setAlpha(alpha: Int) {
            paint.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            paint.colorFilter = colorFilter
        }

        /**
         * Reported as TRANSLUCENT because most of the bounds stay unpainted.
         */
        @Deprecated("Deprecated in Java")
        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
    }
}
