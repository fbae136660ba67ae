/*
 * Gives each tab its own back stack by hosting the tab's screens in a child fragment manager.
 * create stores the root fragment in a field and the tab id in the arguments, and onCreate reads
 * the id back into tabId. onCreateView places the root without a back stack entry, and
 * replaceFragment then pushes further screens. popToRoot pops to the first pushed entry.
 * handleBackPressed and onBackPressed call each other so that back presses go to the innermost
 * visible tab first.
 */
package fi.selbenix.common.ui.tabbar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import fi.selbenix.common.R

/** A helper fragment that is able to handle back pressed events for stack of fragments */
internal open class TabFragment : Fragment(), TabVisibility {
    /**
     * Kept only in memory, not in the arguments, so an instance rebuilt by the framework has it
     * null and onCreateView adds no root.
     */
    private var fragment: Fragment? = null
    /**
     * Back stack id of the first pushed transaction; commit returns a negative id when nothing is
     * added to the back stack, so placing the root never sets it.
     */
    private var rootId: Int? = null
    public var tabId: Int? = null
        private set

    public companion object {
        public fun create(rootFragment: Fragment, tab: ITab): TabFragment {
            val fragment = TabFragment()
            fragment.fragment = rootFragment
            fragment.arguments = Bundle().also { it.putInt("tab", tab.id) }
            return fragment
        }

        public fun handleBackPressed(fragmentManager: FragmentManager): Boolean {
            // not handle back pressed if Library is closed
            if (!LibraryVisibilityTracker.isLibraryVisible) {
                return false
            }

            // Delegate to all visible tab fragments until one handles it
            for (fragment in fragmentManager.fragments) {
                // onBackPressed calls back into this method with its child manager, so a nested
                // visible TabFragment gets the press before its parent pops.
                if (fragment != null && fragment.isVisible && fragment is TabFragment && fragment.onBackPressed()) {
                    return true
                }
            }
            return false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null when no arguments were set; getInt gives 0 if the "tab" key is missing.
        tabId = arguments?.getInt("tab")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.richie_tab_fragment, container, false)
        fragment?.let { replaceFragment(it, false) }
        return view
    }

    override fun onDestroy() {
        fragment = null
        super.onDestroy()
    }

    override fun onTabDidBecomeVisible() {
        // Reading childFragmentManager can throw when the fragment is not attached, in which case
        // the root field is used instead.
        val visibleFragment = try {
            childFragmentManager.fragments.firstOrNull()
        } catch (ignored: Exception) {
            // Fall back to the root fragment if the child fragments can't be read
            fragment
        }

        if (visibleFragment is TabVisibility) {
            visibleFragment.onTabDidBecomeVisible()
        }
        // onResume is called directly here, outside the framework lifecycle, so the visible child
        // can refresh after its tab is shown again.
        visibleFragment?.onResume()
    }

    fun replaceFragment(rootFragment: Fragment, backstack: Boolean) {
        with(childFragmentManager.beginTransaction()) {
            replace(R.id.tab_fragment_container, rootFragment)
            if (backstack) {
                setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                addToBackStack(null)
            }
            val id = commit()
            // Example: after the root is placed with no id, a first push committing with id 3 sets
            // rootId to 3 and a later push with id 4 leaves it at 3.
            if (rootId == null && id >= 0) {
                rootId = id
            }
        }
    }

    fun popToRoot() {
        rootId?.let { id ->
            with(childFragmentManager) {
                // POP_BACK_STACK_INCLUSIVE also removes entry rootId itself, so with entries 3 and
                // 4 both are popped and the root is shown again.
                popBackStackImmediate(id, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            }
            // Cleared so that the next push becomes the new root mark.
            rootId = null
        }
    }

    fun onBackPressed(): Boolean {
        if (handleBackPressed(childFragmentManager)) {
            return true
        }

        // popBackStack is asynchronous, so the press is reported as handled before the pop runs.
        if (userVisibleHint && childFragmentManager.backStackEntryCount > 0) {
            childFragmentManager.popBackStack()
            return true
        }

        return false
    }
}
