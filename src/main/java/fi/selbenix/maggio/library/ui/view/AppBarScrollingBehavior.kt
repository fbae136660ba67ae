/*
 * Wraps the Material app bar behavior with a flag fixed at construction.
 */
package fi.selbenix.maggio.library.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout

/** Lets the app bar scroll away with the page only when hideHeaderOnScroll is set. */
class AppBarScrollingBehavior(
    context: Context,
    attrs: AttributeSet?,
    private val hideHeaderOnScroll: Boolean,
) : AppBarLayout.Behavior(context, attrs) {
    /**
     * Refusing the nested scroll keeps the bar from collapsing or expanding as the content
     * scrolls. With the flag set the parent behavior decides as usual, and && skips calling it
     * when the flag is false.
     */
    override fun onStartNestedScroll(
        parent: CoordinatorLayout,
        child: AppBarLayout,
        directTargetChild: View,
        target: View,
        nestedScrollAxes: Int,
        type: Int,
    ): Boolean = hideHeaderOnScroll &&
        super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes, type)
}
