package fi.selbenix.common.appconfig.n3k

/**
 * Light and dark mode colors; without a dark color the light one serves both.
 */
data class ColorVariants(val light: Color, val dark: Color? = null)
