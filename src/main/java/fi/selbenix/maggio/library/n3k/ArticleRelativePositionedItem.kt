/*
 * Exposes a laid-out frame's edges, midpoints, size and baselines by name for expression
 * evaluation.
 */
package fi.selbenix.maggio.library.n3k

data class ArticleRelativePositionedItem(
    val frame: LayoutRect,
    val firstBaseline: Double?,
    val lastBaseline: Double?,
) : EvaluationNamespace {

    override fun get(name: String): Any? {
        return when (name) {
            "height" -> frame.height
            "minX" -> frame.x
            "maxX" -> frame.maxX
            "midX" -> frame.midX
            "x" -> frame.x
            "minY" -> frame.y
            "maxY" -> frame.maxY
            "midY" -> frame.midY
            "y" -> frame.y
            "width" -> frame.width
            "firstBaseline", "baseline" -> firstBaseline?.let { frame.y + it } ?: frame.maxY
            "lastBaseline" -> lastBaseline?.let { frame.y + it } ?: frame.maxY
            else -> null
        }
    }
}
