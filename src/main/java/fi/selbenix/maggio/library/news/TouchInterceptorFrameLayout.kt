/*
 * Frame layout that watches the touch stream going to its children and, when a press is released
 * quickly, lets tapHandler decide whether the layout takes over the gesture.
 */
package fi.selbenix.maggio.library.news

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout

class TouchInterceptorFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var startClickTime = 0L

    var tapHandler: ((event: MotionEvent?) -> Boolean)? = null

    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
        if (event?.action == MotionEvent.ACTION_DOWN) {
            startClickTime = System.currentTimeMillis()
        } else if (event?.action == MotionEvent.ACTION_UP) {
            val clickDuration = System.currentTimeMillis() - startClickTime
            // A press counts as a tap when down-to-up time is under three tap timeouts; e.g. with
            // a 100 ms timeout, a 250 ms press qualifies and the handler's true result intercepts
            // it.
            if (clickDuration < ViewConfiguration.getTapTimeout() * 3) {
                return tapHandler?.invoke(event) ?: false
            }
        }
        return super.onInterceptTouchEvent(event)
    }
}
