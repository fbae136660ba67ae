/*
 * A mutable point; moving returns a new point and leaves this one unchanged.
 */
package fi.selbenix.maggio.library.n3k

data class MutableLayoutPoint(override var x: Double, override var y: Double) : LayoutPoint {
    override fun moving(dx: Double, dy: Double): MutableLayoutPoint = MutableLayoutPoint(x + dx, y + dy)
}
