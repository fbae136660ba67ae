package fi.selbenix.maggio.library.ui.config

import fi.selbenix.maggio.library.ui.view.styles.TextViewStyle

/**
 * Tab bar sizes (dp) and title styles from the app config.
 */
data class AppUiConfiguration(
    val tabBarSelectionViewHeight: Int,
    val tabBarViewTopPaddingDP: Int,
    val tabBarViewBottomPaddingDP: Int,
    val tabBarSelectedItemTitleStyle: TextViewStyle,
    val tabBarUnselectedItemTitleStyle: TextViewStyle,
)
