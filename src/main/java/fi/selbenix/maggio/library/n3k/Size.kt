package fi.selbenix.maggio.library.n3k

import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.min

/**
 * A size is a pair of doubles describing the 2D extent of some rectangle.
 *
 * @property width Width
 * @property height Height
 */
data class Size(val width: Double, val height: Double) {
    enum class RoundMode {
        UP,
        DOWN
    }

    /**
     * Returns a copy of this size that has been grown by the specified insets.
     */
    fun grownBy(edgeInsets: EdgeInsets) =
        Size(
            width = width + edgeInsets.width,
            height = height + edgeInsets.height
        )

    /**
     * Each side is rounded on its own. Example: 10.2 x 3.7 becomes 11 x 4 with UP and 10 x 3 with
     * DOWN.
     */
    fun rounded(mode: RoundMode) =
        when (mode) {
            RoundMode.UP -> Size(ceil(width), ceil(height))
            RoundMode.DOWN -> Size(floor(width), floor(height))
        }

    /**
     * Returns the size of the largest rectangle with the same aspect as this size that will fit in
     * a rectangle of the specified size (aspect fit)
     */
    fun aspectFitInEnclosing(other: Size): Size {
        // Example: 400 x 300 in 200 x 200 gives width min(266.7, 200) = 200 and height 150. A zero
        // width or height yields Infinity or NaN rather than throwing.
        val enclosedWidth = min(width * other.height / height, other.width)
        val enclosedHeight = height * enclosedWidth / width
        return Size(enclosedWidth, enclosedHeight)
    }
}
