/*
 * Padding as one value for every side, as a horizontal and vertical pair, or as four sides given
 * top, right, bottom, left.
 */
package fi.selbenix.common.appconfig.n3k

sealed class ElementPadding {
    data class Single(val padding: ParsedPadding) : ElementPadding()
    data class Directional(val horizontal: ParsedPadding, val vertical: ParsedPadding) : ElementPadding()
    data class AllSides(val top: ParsedPadding, val right: ParsedPadding, val bottom: ParsedPadding, val left: ParsedPadding) : ElementPadding()
}
