/*
 * Pairs resolved light and dark color ints and picks one by ColorMode.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.appconfig.n3k.ColorVariants

/**
 * Resolved color ints for light and dark mode.
 */
data class DisplayColorVariants(val light: Int, val dark: Int) {
    fun color(colorMode: ColorMode): Int = when (colorMode) {
        ColorMode.LIGHT -> light
        ColorMode.DARK -> dark
    }

    companion object {
        /**
         * Both values are zero, which is fully transparent ARGB.
         */
        val clear = DisplayColorVariants(0, 0)

        /**
         * A spec with no dark variant uses its light color for both modes.
         */
        fun specColors(variants: ColorVariants): DisplayColorVariants =
            DisplayColorVariants(variants.light.asColorInt, (variants.dark ?: variants.light).asColorInt)
    }
}
