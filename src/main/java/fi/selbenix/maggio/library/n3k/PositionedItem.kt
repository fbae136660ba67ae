/*
 * Wraps a DisplayItem with its frame and its parent's offset within the article, and exposes its
 * geometry by name to expression evaluation. The get lookup resolves frame edges, midpoints and
 * baselines, and builds an article-relative frame by adding parentInArticle to the frame's origin.
 */
package fi.selbenix.maggio.library.n3k

/**
 * A DisplayItem positioned on the article canvas.
 *
 * Its fields can be read from expressions through [get].
 */
data class PositionedItem(
    val frame: LayoutRect,
    val parentInArticle: LayoutPoint,
    val displayItem: DisplayItem,
    val children: List<PositionedItem>
) : EvaluationNamespace {

    val nodeId: String? get() = displayItem.nodeId

    override fun get(name: String): Any? {
        // Text baselines are the frame top plus top padding plus the text baseline; for example,
        // y=10, padding.top=2 and textFirstBaseline=12 give 24. Items that are not text fall back
        // to maxY, and an unknown name gives null.
        return when (name) {
            "articleFrame" -> ArticleRelativePositionedItem(
                LayoutRect(frame.x + parentInArticle.x, frame.y + parentInArticle.y, frame.width, frame.height),
                (displayItem as? DisplayItem.Text)?.let { it.padding.top + it.textFirstBaseline },
                (displayItem as? DisplayItem.Text)?.let { it.padding.top + it.textLastBaseline }
            )
            "x" -> frame.x
            "y" -> frame.y
            "width" -> frame.width
            "height" -> frame.height
            "maxX" -> frame.maxX
            "maxY" -> frame.maxY
            "midX" -> frame.midX
            "midY" -> frame.midY
            "minX" -> frame.x
            "minY" -> frame.y
            "baseline", "firstBaseline" -> (displayItem as? DisplayItem.Text)?.let { frame.y + it.padding.top + it.textFirstBaseline } ?: frame.maxY
            "lastBaseline" -> (displayItem as? DisplayItem.Text)?.let { frame.y + it.padding.top + it.textLastBaseline } ?: frame.maxY
            else -> null
        }
    }

    /**
     * Text, Image and Rectangle items can be squeezed; Styling and Spacer items cannot.
     */
    val isSqueezable: Boolean
        get() = when (displayItem) {
            is DisplayItem.Text,
            is DisplayItem.Image,
            is DisplayItem.Rectangle -> true
            is DisplayItem.Styling,
            DisplayItem.Spacer -> false
        }
}
