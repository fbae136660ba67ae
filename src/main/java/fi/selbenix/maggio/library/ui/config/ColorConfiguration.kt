/*
 * Wraps AppColorConfiguration and hands screens ready values: plain color getters, a derived
 * status bar color, background drawables and button styles. Every getter reads the wrapped config
 * on each access, and the drawable getters build a new Drawable per call. A ButtonStyle from
 * primaryButtonStyle or purchaseButtonStyle is meant for setButtonStyleNormal, which styles one
 * Button.
 */
package fi.selbenix.maggio.library.ui.config

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.widget.Button

import fi.selbenix.maggio.library.ui.config.colors.AppColorConfiguration

/**
 * The app config's colors as the screens use them.
 */
class ColorConfiguration(private val colors: AppColorConfiguration) {
    /**
     * Colors of one kind of button: normal, disabled and pressed text, tint and background.
     */
    data class ButtonStyle(
        val textColor: Int,
        val disabledTextColor: Int,
        val highlightedTextColor: Int,
        val tintColor: Int,
        val backgroundColor: Int,
    )

    /**
     * These getters read through to the wrapped config on each access and store nothing.
     */
    val colorAccent: Int get() = colors.libraryTintColor
    val libraryBackgroundColor: Int get() = colors.libraryBackgroundColor
    val colorTabBarBackground: Int get() = colors.tabBarColorConfiguration.tabBarBackgroundColor
    val colorTabBarIndicator: Int get() = colors.tabBarColorConfiguration.tabBarSelectionViewColor
    val selectionViewBackgroundColor: Int get() = colors.tabBarColorConfiguration.tabBarSelectionViewBackgroundColor
    val spreadSelectionFrameColor: Int get() = colors.readerColorConfiguration.activeSpreadTintColor
    val latestIssuesNewsTitleColor: Int get() = colors.newsTitleColor
    val mainLatestIssuesIssueTitleColor: Int get() = colors.thumbnailTitleColor
    val secondaryLatestIssuesIssueTitleColor: Int get() = colors.thumbnailTitleColor
    val secondaryLatestIssuesTitleColor: Int get() = colors.secondaryIssuesTitleColor

    /**
     * The status bar: the tab bar background, darkened by a fifth.
     */
    val colorPrimaryDark: Int
        get() {
            val hsv = FloatArray(3)
            Color.colorToHSV(colorTabBarBackground, hsv)
            // Only the value channel is scaled, so hue and saturation stay and the original alpha
            // is carried over; for 0xFF336699 the brightest channel 0x99 drops to about 0x7A.
            hsv[2] *= 0.8f
            return Color.HSVToColor(Color.alpha(colorTabBarBackground), hsv)
        }

    /**
     * A gradient when the config gives two or more gradient colors, the plain color otherwise.
     */
    val mainLatestIssuesBackground: Drawable
        get() {
            val gradient = colors.mainIssuesBackgroundGradientColorsArray
            // A one-color array does not make a gradient; mainIssuesBackgroundColor is used
            // instead of that single color.
            return if (gradient.size >= 2) {
                GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradient)
            } else {
                ColorDrawable(colors.mainIssuesBackgroundColor)
            }
        }

    val secondaryLatestIssuesBackground: Drawable
        get() = ColorDrawable(colors.secondaryIssuesBackgroundColor)

    /**
     * Each call builds a fresh ButtonStyle from the wrapped config's primary button colors.
     */
    fun primaryButtonStyle() = ButtonStyle(
        colors.primaryButtonTextColor, colors.primaryButtonDisabledTextColor,
        colors.primaryButtonHighlightedTextColor, colors.primaryButtonTintColor,
        colors.primaryButtonBackgroundColor,
    )

    fun purchaseButtonStyle() = ButtonStyle(
        colors.purchaseButtonTextColor, colors.purchaseButtonDisabledTextColor,
        colors.purchaseButtonHighlightedTextColor, colors.purchaseButtonTintColor,
        colors.purchaseButtonBackgroundColor,
    )

    fun setButtonStyleNormal(button: Button, style: ButtonStyle) {
        // The first matching state set wins, so a disabled button shows the disabled color even
        // while pressed, and the empty set at the end covers every other state.
        button.setTextColor(
            ColorStateList(
                arrayOf(
                    intArrayOf(-android.R.attr.state_enabled),
                    intArrayOf(android.R.attr.state_pressed),
                    intArrayOf(),
                ),
                intArrayOf(style.disabledTextColor, style.highlightedTextColor, style.textColor),
            )
        )
        // The tint is set even when the step below then replaces the background.
        button.backgroundTintList = ColorStateList.valueOf(style.tintColor)
        // A fully transparent background color leaves the button's current background as it is.
        if (Color.alpha(style.backgroundColor) != 0) {
            button.setBackgroundColor(style.backgroundColor)
        }
    }
}
