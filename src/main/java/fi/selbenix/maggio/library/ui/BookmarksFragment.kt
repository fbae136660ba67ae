/*
 * Shows the user's bookmarks in a grid with a full-width header row, and either opens a tapped
 * bookmark's page or, in delete mode, collects selected positions and removes them. Data comes
 * from the bookmarks provider: the view first shows the provider's cached lastBookmarks, and a
 * load, done only for authenticated profiles, then replaces the list, the adapter contents and the
 * empty message. Taps reach onBookmarkClicked, which toggles a position in selectedPositions or
 * hands the issue and page to the host's IssueCallbacks. The delete toolbar's listener callbacks
 * switch delete mode on and off and trigger removal, and updateViews keeps the toolbar and item
 * highlights in step with the selection. onCreate sets up the provider and userProfile before
 * onCreateView uses them.
 */
package fi.selbenix.maggio.library.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ctinsider.newsapp.R
import fi.selbenix.common.Helpers
import fi.selbenix.common.Log
import fi.selbenix.editions.internal.util.LocaleContext
import fi.selbenix.editions.internal.util.LocaleContextHolder
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.bookmarks.Bookmark
import fi.selbenix.maggio.library.bookmarks.BookmarksProvider
import fi.selbenix.maggio.library.bookmarks.BookmarksProviderHolder
import fi.selbenix.maggio.library.ui.view.DynamicColumnsGridLayoutManager
import fi.selbenix.maggio.library.ui.view.SingleProductGridMarginDecoration
import fi.selbenix.maggio.library.util.scrollRecyclerViewToTop

class BookmarksFragment : Fragment(), DeleteItemsToolbar.Listener, BookmarksAdapter.SelectionDelegate, ScrollableFragment {
    /**
     * Read once when the fragment is constructed; it supplies the header title, the empty message
     * and the delete action text.
     */
    private val localeContext: LocaleContext = LocaleContextHolder.INSTANCE.localeContext

    private lateinit var bookmarksAdapter: BookmarksAdapter
    private lateinit var gridView: RecyclerView
    private lateinit var emptyText: TextView
    private lateinit var layoutManager: DynamicColumnsGridLayoutManager
    private lateinit var deleteItemsToolbar: DeleteItemsToolbar
    /**
     * Null until a load delivers a list, or after loading for an unauthenticated profile;
     * deleteSelectedItems indexes into it by selected position.
     */
    private var bookmarks: List<Bookmark>? = null

    /**
     * Assigned only when the attaching context implements IssueCallbacks, and opening a bookmark
     * outside delete mode needs it assigned.
     */
    private lateinit var issueCallback: IssueCallbacks

    /**
     * Stays null when the holder has no configured provider; every use is null-safe, so the
     * fragment then just shows the empty message.
     */
    private var bookmarksProvider: BookmarksProvider? = null
    private lateinit var userProfile: UserProfile
    /**
     * True from onItemDeletionModeActivated until onDone; it decides whether a tap selects an item
     * or opens it.
     */
    private var inDeleteMode = false
    /**
     * Adapter positions of the selected items. Cleared when delete mode starts, when it ends and
     * after a delete.
     */
    private var selectedPositions = HashSet<Int>()


    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is IssueCallbacks) {
            issueCallback = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val instance = BookmarksProviderHolder.INSTANCE.bookmarksProvider()
        if (instance != null) {
            bookmarksProvider = instance
        } else {
            Log.error("BookmarksFragment instantiated without a configured bookmarks provider instance")
        }
        // error throws IllegalStateException, so the fragment cannot go on without a profile,
        // which loadBookmarks checks for authentication.
        userProfile = UserProfile.newInstance(context) ?: error("UserProfile returned null")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.m_fragment_bookmarks, container, false) ?: return null
        val bookmarksHeaderView = inflater.inflate(R.layout.m_recycler_grid_group_separator, container, false).apply {
            findViewById<TextView>(R.id.m_group_separator_text).text =
                localeContext.getString(R.string.ui_tab_title_bookmarks)
        }
        val activity = requireContext()
        // The fragment is passed as SelectionDelegate so the adapter can ask isSelected for each
        // position while binding.
        bookmarksAdapter = BookmarksAdapter(activity, bookmarksHeaderView, ::onBookmarkClicked, this)
        gridView = view.findViewById<RecyclerView>(R.id.m_grid).apply {
            addItemDecoration(SingleProductGridMarginDecoration(activity))
            adapter = bookmarksAdapter
        }

        emptyText = view.findViewById<TextView>(android.R.id.empty).apply {
            text = localeContext.getString(R.string.ui_bookmarks_empty_msg)
        }

        layoutManager = DynamicColumnsGridLayoutManager(activity).apply {
            setMaxColumnWidth(Helpers.convertDpToPixels(activity, 200f).toInt())
            // The header item spans the whole row
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // With spanCount 3, position 0 takes all 3 spans as its own row and each later
                // position takes 1, so the bookmarks fill three per row below it.
                override fun getSpanSize(position: Int): Int =
                    if (position == 0) layoutManager.spanCount else 1
            }
        }
        gridView.layoutManager = layoutManager

        // The load result arrives through its callback; the cached list read next keeps the grid
        // filled meanwhile.
        loadBookmarks()
        bookmarks = bookmarksProvider?.lastBookmarks
        bookmarksAdapter.setBookmarks(bookmarks)
        updateNoBookmarksMessage(bookmarks)

        deleteItemsToolbar = DeleteItemsToolbar(
                toolbar = view.findViewById(R.id.m_delete_items_toolbar),
                editInactiveMenu = view.findViewById(R.id.m_toolbar_delete_items_edit_inactive),
                editActiveMenu = view.findViewById(R.id.m_toolbar_delete_items_edit_active),
                actionString = localeContext.getString(R.string.ui_delete_bookmarks),
                listener = this
        )
        // Select-all stays disabled, which is why onSelectButton does nothing.
        deleteItemsToolbar.setSelectAllEnabled(false)

        return view
    }

    /**
     * Each selected bookmark is removed through the provider by page number and issue; each
     * success reloads and redraws, and each failure shows a long toast.
     */
    private fun deleteSelectedItems() {
        // With no loaded list there is nothing to index, so the selection is left as it is.
        val currentBookmarks = bookmarks ?: return
        for (position in selectedPositions) {
            val bookmark = currentBookmarks[position]
            bookmarksProvider?.removeBookmark(bookmark.pageNumber, bookmark.issueUuid) { success: Boolean ->
                when {
                    success -> {
                        loadBookmarks()
                        updateViews()
                    }
                    else -> Toast.makeText(context, resources.getString(fi.selbenix.editions.R.string.ui_error_removing_bookmark), Toast.LENGTH_LONG).show()
                }
            }
        }
        // The selection is cleared right after the removals are requested rather than in their
        // callbacks, so the toolbar drops its selected state at once.
        selectedPositions.clear()
        bookmarksAdapter.setBookmarks(bookmarksProvider?.lastBookmarks)
        updateViews()
    }

    /**
     * Only authenticated profiles load; otherwise the list and adapter are emptied and the empty
     * message is forced visible.
     */
    private fun loadBookmarks() {
        if (userProfile.isAuthenticated) {
            bookmarksProvider?.load {
                bookmarks = it
                bookmarksAdapter.setBookmarks(it)
                updateNoBookmarksMessage(bookmarks)
            }
        } else {
            bookmarks = null
            bookmarksAdapter.setBookmarks(null)
            emptyText.visibility = View.VISIBLE
        }
    }

    fun onBookmarkClicked(bookmark: Bookmark, position: Int) {
        if (inDeleteMode) {
            // Tapping the same position twice selects and then deselects it.
            if (selectedPositions.contains(position)) {
                selectedPositions.remove(position)
            } else {
                selectedPositions.add(position)
            }
            updateViews()
        } else {
            issueCallback.onBookmarkSelected(bookmark.issueUuid, bookmark.pageNumber)
        }
    }

    private fun updateNoBookmarksMessage(list: List<Bookmark>?) {
        when {
            // A null list and an empty list both show the empty message.
            list != null && list.isNotEmpty() -> emptyText.visibility = View.GONE
            else -> emptyText.visibility = View.VISIBLE
        }
    }

    private fun updateViews() {
        // notifyDataSetChanged rebinds every item so each highlight follows isSelected again.
        deleteItemsToolbar.update(!selectedPositions.isEmpty())
        bookmarksAdapter.notifyDataSetChanged()
    }

    override fun isSelected(position: Int): Boolean = selectedPositions.contains(position)

    override fun onSelectButton() {
        // no-op, select all is not enabled
    }

    override fun onDeleteButton() {
        deleteSelectedItems()
    }

    override fun onDone() {
        inDeleteMode = false
        // Clearing before updateViews lets the toolbar and the highlights both show that nothing
        // is selected.
        selectedPositions.clear()
        updateViews()
    }

    override fun onItemDeletionModeActivated() {
        inDeleteMode = true
        // Each delete-mode session begins with no carried-over selection.
        selectedPositions.clear()
    }

    override fun resetScroll() {
        scrollRecyclerViewToTop(gridView)
    }

    override fun viewContainsItems(): Boolean =
            bookmarksAdapter.itemCount > 0

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Reloads only once resumed, since the views and userProfile that loadBookmarks touches
        // exist by then.
        if (isVisibleToUser && isResumed) {
            loadBookmarks()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): BookmarksFragment {
            // The bundle stays empty; the fragment takes no arguments.
            val args = Bundle()

            val fragment = BookmarksFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
