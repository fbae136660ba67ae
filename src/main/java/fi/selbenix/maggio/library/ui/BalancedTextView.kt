/*
 * Balances wrapped lines by binary search over content widths after the normal measure.
 */
package fi.selbenix.maggio.library.ui

import android.content.Context
import android.text.Layout
import android.text.StaticLayout
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A TextView that wraps its text into lines of about equal length: it takes the narrowest width
 * that still needs no more lines than the full width does.
 */
class BalancedTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = android.R.attr.textViewStyle) :
    AppCompatTextView(context, attrs, defStyle) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val layout = layout ?: return
        val lineCount = layout.lineCount
        // Single-line or empty text needs no balancing.
        if (lineCount < 2) return
        val horizontalPadding = totalPaddingLeft + totalPaddingRight
        // Binary search for the smallest content width giving at most the original line count;
        // e.g. text on 3 lines at 300 px that still fits 3 lines at 220 px but needs 4 at 219 ends
        // with high = 220.
        var low = 1
        var high = measuredWidth - horizontalPadding
        while (low < high) {
            val mid = (low + high) / 2
            if (linesAt(mid) <= lineCount) high = mid else low = mid + 1
        }
        // Only a narrower result re-measures; if no narrower width keeps the count, the first
        // measure stands.
        if (high < measuredWidth - horizontalPadding) {
            // Measured again at the balanced width, so the text is laid out there.
            super.onMeasure(MeasureSpec.makeMeasureSpec(high + horizontalPadding, MeasureSpec.EXACTLY), heightMeasureSpec)
        }
    }

    private fun linesAt(width: Int): Int =
        StaticLayout.Builder.obtain(text, 0, text.length, paint, width)
            .setAlignment(Layout.Alignment.ALIGN_NORMAL)
            .setLineSpacing(lineSpacingExtra, lineSpacingMultiplier)
            .setIncludePad(includeFontPadding)
            .build()
            .lineCount
}
