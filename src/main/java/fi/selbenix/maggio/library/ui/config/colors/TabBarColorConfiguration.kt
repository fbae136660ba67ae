/*
 * Immutable bundle of tab bar color ints (each annotated as a packed ARGB color): background,
 * tint, selection view and its background, plus title and tint colors for selected and unselected
 * items.
 */
package fi.selbenix.maggio.library.ui.config.colors

import androidx.annotation.ColorInt

data class TabBarColorConfiguration(
    @ColorInt
    val tabBarBackgroundColor: Int,
    @ColorInt
    val tabBarTintColor: Int,
    @ColorInt
    val tabBarSelectionViewColor: Int,
    @ColorInt
    val tabBarSelectedItemTitleColor: Int,
    @ColorInt
    val tabBarSelectedItemTintColor: Int,
    @ColorInt
    val tabBarUnselectedItemTintColor: Int,
    @ColorInt
    val tabBarUnselectedItemTitleColor: Int,
    @ColorInt
    val tabBarSelectionViewBackgroundColor: Int,
)
