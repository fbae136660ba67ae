/*
 * Swaps between two menus to enter and leave a delete mode: the edit button shows the active menu
 * and tells the listener, done switches back, and select-all and delete only forward to the
 * listener, which decides what is selected and calls update.
 */
package fi.selbenix.maggio.library.ui

import android.view.View
import android.widget.Button
import com.ctinsider.newsapp.R

/**
 * Edit toolbar over a deletable list. Inactive, it shows the edit button titled actionString;
 * active, it shows select-all, delete (enabled while something is selected) and done.
 */
class DeleteItemsToolbar(
    toolbar: View,
    private val editInactiveMenu: View,
    private val editActiveMenu: View,
    actionString: String,
    private val listener: Listener,
) {
    interface Listener {
        fun onItemDeletionModeActivated()
        fun onSelectButton()
        fun onDeleteButton()
        fun onDone()
    }

    private val editButton: Button = toolbar.findViewById(R.id.m_toolbar_delete_items_button)
    private val selectAllButton: Button = toolbar.findViewById(R.id.m_toolbar_delete_items_select_all_button)
    private val deleteButton: Button = toolbar.findViewById(R.id.m_toolbar_delete_items_delete_button)
    private val doneButton: Button = toolbar.findViewById(R.id.m_toolbar_delete_items_done_button)

    /**
     * Starts inactive with delete disabled until the owner calls update.
     */
    init {
        editButton.text = actionString
        editButton.setOnClickListener {
            // The menu is switched before the listener runs, so the listener sees the active menu
            // already showing.
            setActive(true)
            listener.onItemDeletionModeActivated()
        }
        selectAllButton.setOnClickListener { listener.onSelectButton() }
        deleteButton.setOnClickListener { listener.onDeleteButton() }
        doneButton.setOnClickListener {
            setActive(false)
            listener.onDone()
        }
        setActive(false)
        update(false)
    }

    fun setSelectAllEnabled(enabled: Boolean) {
        // GONE rather than INVISIBLE, so the active menu lays out without the button's space.
        selectAllButton.visibility = if (enabled) View.VISIBLE else View.GONE
    }

    fun update(hasSelectedItems: Boolean) {
        deleteButton.isEnabled = hasSelectedItems
    }

    private fun setActive(active: Boolean) {
        editInactiveMenu.visibility = if (active) View.GONE else View.VISIBLE
        editActiveMenu.visibility = if (active) View.VISIBLE else View.GONE
    }
}
