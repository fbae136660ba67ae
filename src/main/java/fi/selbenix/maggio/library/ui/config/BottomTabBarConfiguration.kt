/*
 * Applies optional icon colors, a top separator line and a font to a Material
 * BottomNavigationView. Each part runs only when its fields are set, so the all-null defaultConfig
 * leaves the bar untouched. The font is pushed down the bar's whole view tree by applyFont.
 */
package fi.selbenix.maggio.library.ui.config

import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.LayerDrawable
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.google.android.material.bottomnavigation.BottomNavigationView

import fi.selbenix.maggio.library.ui.view.styles.typefaceFromName

/**
 * Colors and font of the bottom tab bar; a null field keeps the bar's own look.
 */
data class BottomTabBarConfiguration(
    val activeIconColor: Int?,
    val inactiveIconColor: Int?,
    val fontName: String?,
    val fontSize: Float?,
    val separatorColor: Int?,
) {
    fun configureBottomTabBar(bottomTabBar: BottomNavigationView) {
        if (activeIconColor != null || inactiveIconColor != null) {
            // An unset color falls back to the bar's current default tint, or to 0 (transparent)
            // when the bar has no tint list; with only activeIconColor set, checked items take
            // that color and the others keep the existing default.
            val default = bottomTabBar.itemIconTintList?.defaultColor ?: 0
            // The checked state set is listed first because the first matching entry wins; the
            // empty set at the end matches every other state.
            val colors = ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()),
                intArrayOf(activeIconColor ?: default, inactiveIconColor ?: default),
            )
            bottomTabBar.itemIconTintList = colors
            // Item labels share the icon color list, so text and icons always change together.
            bottomTabBar.itemTextColor = colors
        }
        // The separator is a one pixel line along the top: the bar's own background is drawn
        // over the separator color, one pixel lower.
        separatorColor?.let { color ->
            val background = bottomTabBar.background ?: ColorDrawable(0)
            // With no background the upper layer is a transparent ColorDrawable, so the separator
            // color then shows across the whole bar.
            bottomTabBar.background = LayerDrawable(arrayOf(ColorDrawable(color), background)).apply {
                setLayerInset(1, 0, 1, 0, 0)
            }
        }
        if (fontName != null || fontSize != null) {
            applyFont(bottomTabBar)
        }
    }

    private fun applyFont(view: View) {
        if (view is TextView) {
            fontName?.let { view.typeface = typefaceFromName(it) }
            // The size is taken in sp, so it follows the user's font scale.
            fontSize?.let { view.setTextSize(TypedValue.COMPLEX_UNIT_SP, it) }
        } else if (view is ViewGroup) {
            // Recursion reaches every TextView inside the bar at the time of this call, item
            // labels included.
            for (i in 0 until view.childCount) applyFont(view.getChildAt(i))
        }
    }

    companion object {
        fun defaultConfig() = BottomTabBarConfiguration(null, null, null, null, null)
    }
}
