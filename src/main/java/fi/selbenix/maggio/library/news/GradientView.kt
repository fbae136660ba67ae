/*
 * setGradient resolves the colours for one colour mode and stores a recipe for the shader. onDraw
 * runs that recipe at the view's current size and fills the whole view. Start and end points are
 * fractions of the width and height.
 */
package fi.selbenix.maggio.library.news

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.view.View
import fi.selbenix.maggio.library.n3k.ColorMode
import fi.selbenix.maggio.library.n3k.DisplayColorVariants
import fi.selbenix.maggio.library.n3k.DisplayGradientType
import fi.selbenix.maggio.library.n3k.LayoutPoint

/**
 * Fills itself with an axial gradient between two points given in unit coordinates of the view.
 */
class GradientView(context: Context) : View(context) {
    private val paint = Paint()
    private var gradient: (() -> Shader)? = null

    fun setGradient(
        startPoint: LayoutPoint,
        endPoint: LayoutPoint,
        type: DisplayGradientType,
        colors: List<DisplayColorVariants>,
        locations: List<Double>,
        colorMode: ColorMode,
    ) {
        // The colours are fixed for this colorMode; a change of mode needs another setGradient
        // call.
        val colorInts = colors.map { it.color(colorMode) }.toIntArray()
        // LinearGradient requires as many positions as there are colours.
        val positions = locations.map { it.toFloat() }.toFloatArray()
        gradient = when (type) {
            DisplayGradientType.AXIAL -> {
                {
                    // Example: start 0, 0.5 and end 1, 0.5 on a 200 by 100 view give a horizontal
                    // line from 0, 50 to 200, 50.
                    LinearGradient(
                        (startPoint.x * width).toFloat(), (startPoint.y * height).toFloat(),
                        (endPoint.x * width).toFloat(), (endPoint.y * height).toFloat(),
                        colorInts, positions, Shader.TileMode.CLAMP,
                    )
                }
            }
        }
        // Redraws the view with the new gradient.
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Nothing is drawn until setGradient has been called.
        val shader = gradient ?: return
        // The shader is made at draw time because it depends on the view's size.
        paint.shader = shader()
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
    }
}
