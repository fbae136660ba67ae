/*
 * Draws the view's text itself, centered on the exact bounds of the glyphs rather than on font
 * metrics, after applying the transformation method, such as all caps, when one is set.
 */
package fi.selbenix.maggio.library.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.TextView

class PerfectCenterTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : TextView(context, attrs, defStyleAttr) {

    private val textBounds = Rect()

    private var textString = ""

    /**
     * super.onDraw is not called, so this single drawText is all the text drawing, and gravity,
     * padding and line wrapping have no effect.
     */
    override fun onDraw(canvas: Canvas) {
        val transformationMethod = transformationMethod

        textString =
            if (transformationMethod == null) {
                text.toString()
            } else {
                transformationMethod.getTransformation(text, this).toString()
            }

        with(paint) {
            getTextBounds(textString, 0, textString.length, textBounds)
            color = currentTextColor
            // drawText takes the baseline start, so subtracting the bounds' center from half the
            // size centers the glyph box; width 200 and bounds center 40 draw at x 60.
            canvas.drawText(
                textString, width / 2 - textBounds.exactCenterX(),
                height / 2 - textBounds.exactCenterY(),
                this,
            )
        }
    }
}
