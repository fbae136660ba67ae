/*
 * Places Android views from frames given in points. It converts with the system display density,
 * not with a ValueScaler, and sets positions as left and top margins.
 */
package fi.selbenix.maggio.library.n3k

import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

// Frames are in layout points (dp); views are placed inside FrameLayouts by their margins.

private val density: Double
    get() = Resources.getSystem().displayMetrics.density.toDouble()

/**
 * Example: 10 points at density 2.75 give 27.5 pixels.
 */
fun dpToPixels(points: Double): Double = points * density

@JvmName("dpToPixelsOf")
fun Double.dpToPixels(): Double = dpToPixels(this)

fun Double.pxToPoints(): Double = this / density

fun Float.pxToPoints(): Double = toDouble().pxToPoints()

fun View.setFrame(frame: LayoutRect) {
    val pixels = frame.toAndroidRectInPixels()
    // Replaces any existing layout params with new FrameLayout ones of the frame's pixel size.
    layoutParams = FrameLayout.LayoutParams(pixels.width(), pixels.height()).apply {
        leftMargin = pixels.left
        topMargin = pixels.top
    }
}

fun setFrame(view: View, x: Double, y: Double, width: Double, height: Double) {
    view.setFrame(LayoutRect(x, y, width, height))
}

/** Moves the view, keeping its size. */
fun View.setOrigin(origin: LayoutPoint) {
    // Keeps existing margin params so the view keeps its size; a view without them gets
    // wrap-content params.
    val params = layoutParams as? ViewGroup.MarginLayoutParams
        ?: FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    // toInt truncates: 10.9 pixels become 10.
    params.leftMargin = dpToPixels(origin.x).toInt()
    params.topMargin = dpToPixels(origin.y).toInt()
    // Reassigning the params makes the view request a new layout.
    layoutParams = params
}

fun View.removeFromParent() {
    (parent as? ViewGroup)?.removeView(this)
}
