/*
 * parse goes through the platform parser, which throws IllegalArgumentException for text it does
 * not accept.
 */
package fi.selbenix.common.appconfig.n3k

/**
 * An ARGB color of the layout spec, written "#RRGGBB" or "#AARRGGBB".
 */
data class Color(val asColorInt: Int) {
    companion object {
        fun parse(text: String): Color = Color(android.graphics.Color.parseColor(text))
    }
}
