/*
 * Swaps fragments in one container through a FragmentManager and, for CmpPresentationHelper, adds
 * plain views to that container and removes them again. presentFragment records a back stack entry
 * so Back returns to the previous fragment, while presentModalFragment records none. closeFragment
 * removes a fragment synchronously and then fires a one-shot closeCallback.
 */
package fi.selbenix.maggio.library.ui

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import fi.selbenix.common.privacypolicy.CmpPresentationHelper

class FragmentPresenter(
    private val containerViewId: Int,
    private val containerView: ViewGroup,
    private val fragmentManager: FragmentManager
) : CmpPresentationHelper {
    var closeCallback: (() -> Unit)? = null

    /**
     * This is true whenever the container has any child, including views added through showView.
     */
    val isPresentingFragment: Boolean
        get() {
            return containerView.childCount > 0
        }

    /**
     *  Replaces the fragment in the container and records the change on the back stack.
     *
     *  @param fragment The fragment to be presented.
     */
    fun presentFragment(fragment: Fragment, tag: String) {
        val transaction = fragmentManager.beginTransaction()

        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        transaction.replace(containerViewId, fragment, tag)
        transaction.addToBackStack(tag)
        transaction.commit()
    }

    fun presentModalFragment(fragment: Fragment, tag: String) {
        val transaction = fragmentManager.beginTransaction()
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        transaction.replace(containerViewId, fragment, tag)
        transaction.commit()
    }

    fun closeFragment(fragment: Fragment) {
        closeFragment(fragmentManager, fragment)

        // The callback runs only after commitNow has carried out the removal, and it is cleared
        // afterwards, so it fires for a single close.
        closeCallback?.invoke()
        closeCallback = null
    }

    companion object {
        fun closeFragment(fragmentManager: FragmentManager, fragment: Fragment) {
            val transaction = fragmentManager.beginTransaction()

            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
            transaction.remove(fragment)
            // commitNow runs the removal at once instead of scheduling it, and it cannot be
            // combined with a back stack entry.
            transaction.commitNow()
        }
    }

    override fun showView(view: View) {
        // A view that already has a parent is left alone, because addView throws for a view that
        // is already attached.
        if (view.parent == null) {
            view.layoutParams = ViewGroup.LayoutParams(0, 0)
            view.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            view.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            view.bringToFront()
            view.requestLayout()
            containerView.addView(view)
        }
    }

    override fun removeView(view: View) {
        view.parent?.let { containerView.removeView(view) }
    }
}
