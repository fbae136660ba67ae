/*
 * Axis-aligned rectangle in double coordinates that is also its own origin point. It offers
 * derived edges and midpoints, transforms that return new rectangles, and conversion to Android
 * integer Rects through dpToPixels. The constructor asserts that no field is NaN, but negative
 * sizes are accepted.
 */
package fi.selbenix.maggio.library.n3k

import android.graphics.Rect
import fi.selbenix.common.RAssert
import kotlin.math.max
import kotlin.math.min

data class LayoutRect(override var x: Double, override var y: Double, var width: Double, var height: Double) : LayoutPoint {

  init {
    RAssert.assert(x.isNaN().not())
    RAssert.assert(y.isNaN().not())
    RAssert.assert(width.isNaN().not())
    RAssert.assert(height.isNaN().not())
  }

  /**
   * Edges are inclusive: for (0, 0, 10, 5), the point (10, 5) is inside.
   */
  operator fun contains(point: LayoutPoint): Boolean {
    return (point.x >= x && point.y >= y && point.x <= maxX && point.y <= maxY)
  }

  val origin: LayoutPoint
    get() = this

  val maxX: Double
    get() {
      return x + width
    }

  val maxY: Double
    get() {
      return y + height
    }

  val midX: Double
    get() {
      return x + width / 2.0
    }

  val midY: Double
    get() {
      return y + height / 2.0
    }

  val size: LayoutSize
    get() = LayoutSize(width, height)

  override fun moving(dx: Double, dy: Double): LayoutRect = LayoutRect(x + dx, y + dy, width, height)

  fun withWidth(width: Double): LayoutRect = copy(width = width)
  fun withHeight(height: Double): LayoutRect = copy(height = height)

  /**
   * Each side shrinks separately: (0, 0, 100, 50) with left 10, right 5, top 2 and bottom 3 gives
   * (10, 2, 85, 45). Insets wider than the rect give a negative size.
   */
  fun inset(insets: EdgeInsets): LayoutRect = copy(
    x = x + insets.left,
    y = y + insets.top,
    width = width - insets.left - insets.right,
    height = height - insets.top - insets.bottom,
  )

  /**
   * The smallest rect that covers both: (0, 0, 10, 10) and (5, 5, 10, 10) give (0, 0, 15, 15).
   * Inside each initializer, maxX and maxY still read the properties, because the locals do not
   * exist yet.
   */
  fun union(other: LayoutRect): LayoutRect {
    val minX = min(x, other.x)
    val minY = min(y, other.y)
    val maxX = max(maxX, other.maxX)
    val maxY = max(maxY, other.maxY)
    return LayoutRect(minX, minY, maxX - minX, maxY - minY)
  }

  /**
   * Fills a Rect the caller supplies. Right and bottom are converted from x + width and y +
   * height, and toInt truncates each value.
   */
  fun toAndroidRectInPixels(rect: Rect) {
    rect.set(dpToPixels(x).toInt(), dpToPixels(y).toInt(), dpToPixels(x + width).toInt(), dpToPixels(y + height).toInt())
  }

  val sizeInPixels: LayoutSize
    get() {
      return LayoutSize(dpToPixels(width), dpToPixels(height))
    }

  fun toAndroidRectInPixels(): Rect = Rect(
    dpToPixels(x).toInt(),
    dpToPixels(y).toInt(),
    dpToPixels(x + width).toInt(),
    dpToPixels(y + height).toInt()
  )

  override fun toString(): String = "($x, $y - $width, $height)"

  companion object {
    val zero: LayoutRect by lazy { LayoutRect(0.0, 0.0, 0.0, 0.0) }

    fun make(x: Double, y: Double, size: Size): LayoutRect = LayoutRect(x, y, size.width, size.height)

    /**
     * A zero-size rect, typed as LayoutPoint.
     */
    fun point(x: Double, y: Double): LayoutPoint = LayoutRect(x, y, 0.0, 0.0)
  }
}
