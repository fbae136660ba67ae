/*
 * Guards both of ViewPager's touch entry points, intercepting and handling, so an exception thrown
 * while paging is logged and the event counts as not consumed instead of crashing.
 */
package fi.selbenix.maggio.library.ui

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager
import fi.selbenix.common.Log

/**
 * Wraps the view pager's touch handling in a try-catch that logs and ignores crashes.
 */
class CustomViewPager @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) :
    ViewPager(context, attrs) {

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return try {
            super.onInterceptTouchEvent(event)
        } catch (e: Exception) {
            Log.error(e)
            // Returning false leaves the gesture with the child views rather than letting the
            // pager take it.
            false
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return try {
            super.onTouchEvent(event)
        } catch (e: Exception) {
            Log.error(e)
            // False reports the event as unhandled to the caller.
            false
        }
    }
}
