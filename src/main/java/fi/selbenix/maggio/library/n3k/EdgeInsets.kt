/*
 * Insets in layout points for each side. width sums left and right, and height sums top and
 * bottom.
 */
package fi.selbenix.maggio.library.n3k

data class EdgeInsets(val top: Double, val left: Double, val bottom: Double, val right: Double) {
    val width: Double get() = left + right
    val height: Double get() = top + bottom

    fun rounded(rounder: (Double) -> Double): EdgeInsets = EdgeInsets(rounder(top), rounder(left), rounder(bottom), rounder(right))

    companion object {
        val zero = EdgeInsets(0.0, 0.0, 0.0, 0.0)

        fun uniform(value: Double) = EdgeInsets(value, value, value, value)

        // Mind the argument order: horizontal fills left and right, and vertical fills top and
        // bottom. For example, directional(8.0, 4.0) has width 16 and height 8.
        fun directional(horizontal: Double, vertical: Double) = EdgeInsets(vertical, horizontal, vertical, horizontal)
    }
}
