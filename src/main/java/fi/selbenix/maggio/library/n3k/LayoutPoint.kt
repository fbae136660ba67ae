/*
 * A mutable x, y point whose moving returns a shifted point; zero and fromGradientPoint build a
 * fresh MutableLayoutPoint on every call, so mutating one never changes another.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.appconfig.n3k.ParsedGradient

interface LayoutPoint {
    var x: Double
    var y: Double

    fun moving(dx: Double, dy: Double): LayoutPoint

    companion object {
        val zero: LayoutPoint get() = MutableLayoutPoint(0.0, 0.0)

        fun fromGradientPoint(point: ParsedGradient.Point): LayoutPoint = MutableLayoutPoint(point.x, point.y)
    }
}
