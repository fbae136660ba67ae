/*
 * Answers expression lookups from its fields: the view's width and height, scale, and whether
 * colorMode is DARK; any other name gives null.
 */
package fi.selbenix.maggio.library.n3k

/**
 * The view the feed is laid out for; scale is its display density. Expressions read it as
 * self.view.
 */
data class ViewInfo(val colorMode: ColorMode, val scale: Double, val viewRect: LayoutRect) : EvaluationNamespace {
    val bounds: LayoutRect
        get() = viewRect

    override fun get(name: String): Any? = when (name) {
        "width" -> viewRect.width
        "height" -> viewRect.height
        "scale" -> scale
        "isDarkMode" -> colorMode == ColorMode.DARK
        else -> null
    }
}
