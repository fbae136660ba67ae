/*
 * Binds a RecyclerView of tab titles inside a DrawerLayout. openDrawer records the current tab,
 * rebinds every row so that tab shows in bold, scrolls it into view and opens the start-side
 * drawer. A tap on a row goes back to the caller through the onTabSelected callback.
 */
package fi.selbenix.maggio.library.ui.tabs

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.ctinsider.newsapp.R

/**
 * Lists the tabs in the drawer. The list view must be the drawer's start-side child. Picking a tab
 * closes the drawer and passes its position to onTabSelected.
 */
class TabListManager(
    private val tabsListView: RecyclerView,
    private val drawerLayout: DrawerLayout,
    private val tabTitleProvider: TabTitleProvider,
    private val layoutInflater: LayoutInflater,
    private val onTabSelected: (Int) -> Unit,
) {
    /**
     * The position shown in bold; it stays 0 until openDrawer sets it.
     */
    private var currentPosition = 0

    private val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int = tabTitleProvider.getCount()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(layoutInflater.inflate(R.layout.m_tab_entry, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val title = holder.itemView.findViewById<TextView>(R.id.m_tab_entry_title_label)
            title.text = tabTitleProvider.getTitle(position)
            title.setTypeface(null, if (position == currentPosition) Typeface.BOLD else Typeface.NORMAL)
            holder.itemView.setOnClickListener {
                drawerLayout.closeDrawers()
                // The position is read from the holder when the row is tapped, and the drawer has
                // already started closing when the callback runs.
                onTabSelected(holder.bindingAdapterPosition)
            }
        }
    }

    init {
        // The adapter is attached at construction, so the list fills as soon as the manager
        // exists.
        tabsListView.adapter = adapter
    }

    fun openDrawer(currentPosition: Int) {
        this.currentPosition = currentPosition
        // Everything is rebound because the bold row may move from any earlier position to any
        // other.
        adapter.notifyDataSetChanged()
        tabsListView.scrollToPosition(currentPosition)
        drawerLayout.openDrawer(GravityCompat.START)
    }
}
