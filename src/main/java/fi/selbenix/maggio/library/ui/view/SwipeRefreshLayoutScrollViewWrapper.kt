package fi.selbenix.maggio.library.ui.view

import android.content.Context
import android.util.AttributeSet

import androidx.core.widget.NestedScrollView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/**
 * Wrapper for swiperefreshlayout that makes sure the view can be scrolled within the library ui depending on the content scroll.
 */
class SwipeRefreshLayoutScrollViewWrapper @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : SwipeRefreshLayout(context, attrs) {

    var scrollView: NestedScrollView? = null

    /**
     * A refresh may start only when the scroll view is at its top. With no scroll view assigned,
     * it never starts.
     */
    override fun canChildScrollUp(): Boolean {
        val scrollView = this.scrollView
        return !(scrollView != null && scrollView.scrollY == 0)
    }
}
