/*
 * Bundles the color and app UI configurations, and hands on the tab bar indicator height and the
 * button style choice by delegating to one of the two.
 */
package fi.selbenix.maggio.library.ui.config

/**
 * Colors and tab bar settings of the current app config.
 */
class UiConfiguration(
    val colorsConfiguration: ColorConfiguration,
    val appUiConfiguration: AppUiConfiguration,
) {
    val tabBarSelectedIndicatorHeight: Int
        get() = appUiConfiguration.tabBarSelectionViewHeight

    /**
     * The purchase button style when special, the primary one otherwise.
     */
    fun getButtonStyle(special: Boolean): ColorConfiguration.ButtonStyle =
        if (special) colorsConfiguration.purchaseButtonStyle() else colorsConfiguration.primaryButtonStyle()
}
