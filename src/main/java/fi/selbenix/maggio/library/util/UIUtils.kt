/*
 * Small view helpers that read the theme's action bar height, estimate the height of wrapped text,
 * and scroll a RecyclerView back to its first item.
 */
@file:JvmName("UIUtils")

package fi.selbenix.maggio.library.util

import android.content.Context
import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

fun actionBarHeight(context: Context): Int {
    // If the theme does not define actionBarSize, the result is 0; the TypedArray is recycled
    // before returning.
    val styledAttributes = context.theme.obtainStyledAttributes(intArrayOf(android.R.attr.actionBarSize))
    val actionBarHeight = styledAttributes.getDimension(0, 0f)
    styledAttributes.recycle()
    return actionBarHeight.toInt()
}

fun getTextHeight(text: String, width: Int, textSize: Float, tf: Typeface?): Int {
    val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG or Paint.SUBPIXEL_TEXT_FLAG)
    textPaint.textSize = textSize
    textPaint.typeface = tf
    val length = text.length
    var start = 0
    var lines = 0
    while (start < length) {
        // breakText returns how many characters fit in width, so each pass consumes one line. For
        // example, 100 characters with 40 fitting per line gives 40, 40 and 20, which is 3 lines
        // and a height of ceil(3 * fontSpacing). Empty text gives 0.
        val measured = textPaint.breakText(text, start, length, true, width.toFloat(), null)
        start += measured
        lines += 1
        // Stops the loop when not even one character fits, because start would otherwise never
        // advance.
        if (measured == 0) {
            break
        }
    }
    return Math.ceil((lines * textPaint.fontSpacing).toDouble()).toInt()
}

fun scrollRecyclerViewToTop(recylcerView: RecyclerView?) {
    if (recylcerView == null) {
        return
    }
    val currentPosition = recylcerView.getChildLayoutPosition(recylcerView.getChildAt(0))
    val INSTANT_SCROLL_MAX_HEIGHT = 3
    // For example, with 5 children attached the limit is 15, so a list whose first visible item is
    // 40 jumps to 15 and smooth-scrolls from there.
    val instantScrollLimit = INSTANT_SCROLL_MAX_HEIGHT * recylcerView.childCount
    // Jump closer to the top first so the smooth scroll stays short
    if (currentPosition > instantScrollLimit) {
        recylcerView.scrollToPosition(instantScrollLimit)
    }
    val smoothScroller: RecyclerView.SmoothScroller = object : LinearSmoothScroller(recylcerView.context) {
        override fun getVerticalSnapPreference(): Int {
            return SNAP_TO_START
        }
    }
    smoothScroller.targetPosition = 0
    recylcerView.layoutManager?.startSmoothScroll(smoothScroller)
}
