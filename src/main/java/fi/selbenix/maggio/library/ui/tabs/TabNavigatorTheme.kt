/*
 * Colors, indicator height, title styles and vertical padding that SlidingTabLayout.setTheme
 * applies; the padding is in dp and is converted with the display density there.
 */
package fi.selbenix.maggio.library.ui.tabs

import androidx.annotation.ColorInt
import fi.selbenix.maggio.library.ui.view.styles.TextViewStyle

data class TabNavigatorTheme(
    @ColorInt val backgroundColor: Int,
    @ColorInt val selectedIndicatorColor: Int,
    /** In pixels. */
    val selectedIndicatorHeight: Int,
    @ColorInt val selectionViewBackgroundColor: Int,
    val selectedItemTitleStyle: TextViewStyle,
    val unselectedItemTitleStyle: TextViewStyle,
    val topPaddingDP: Int,
    val bottomPaddingDP: Int,
)
