/*
 * Lists on-disk issues of all catalog products in a grid with a header row and lets the user
 * delete them. A MultiProductLoader made in onCreate delivers issues to onIssuesLoaded and runs
 * between onResume and onPause. selectedIndices holds list indices shared by the adapter, through
 * isSelected, and by the toolbar callbacks; it is reset whenever the list changes, since indices
 * into an old list would point at other issues.
 */
package fi.selbenix.maggio.library.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ctinsider.newsapp.R
import fi.selbenix.editions.internal.catalog.CatalogEntry
import fi.selbenix.editions.internal.catalog.IssueCatalogHolder
import fi.selbenix.editions.internal.service.IssueDownloader
import fi.selbenix.editions.internal.util.LocaleContext
import fi.selbenix.editions.internal.util.LocaleContextHolder
import fi.selbenix.maggio.library.loader.IssueLoader
import fi.selbenix.maggio.library.loader.MultiProductLoader
import fi.selbenix.maggio.library.ui.view.DynamicColumnsGridLayoutManager
import fi.selbenix.maggio.library.ui.view.SingleProductGridMarginDecoration

/**
 * The issues on disk, of every product in the catalog. In delete mode a tap toggles selection and
 * the toolbar deletes the selected issues.
 */
class DownloadedIssuesFragment : Fragment(), IssueLoader.IssueLoaderListener, DeleteItemsToolbar.Listener,
    DownloadedIssuesAdapter.SelectionDelegate, ScrollableFragment {
    private val localeContext: LocaleContext = LocaleContextHolder.INSTANCE.localeContext
    /**
     * Set only when the host implements IssueCallbacks; otherwise taps outside delete mode do
     * nothing.
     */
    private var issueCallbacks: IssueCallbacks? = null
    private var issuesLoader: MultiProductLoader? = null
    private lateinit var adapter: DownloadedIssuesAdapter
    private var gridView: RecyclerView? = null
    private var emptyText: TextView? = null
    private var deleteItemsToolbar: DeleteItemsToolbar? = null
    private var issues: List<CatalogEntry> = emptyList()
    private var inDeleteMode = false
    private val selectedIndices = HashSet<Int>()
    /**
     * Tab position from the arguments, passed back with each issue selection; -1 when absent.
     */
    private var position = -1

    override fun onAttach(context: Context) {
        super.onAttach(context)
        issueCallbacks = context as? IssueCallbacks
    }

    override fun onDetach() {
        super.onDetach()
        issueCallbacks = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        position = requireArguments().getInt(KEY_POSITION, -1)
        // With no catalog the loader gets an empty tag array.
        val productTags = IssueCatalogHolder.issueCatalog?.allProductTags()?.toTypedArray() ?: emptyArray()
        issuesLoader = MultiProductLoader(productTags, null).apply { setListener(this@DownloadedIssuesFragment) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.m_fragment_downloaded_issues, container, false)
        val context = requireContext()
        val headerView = inflater.inflate(R.layout.m_recycler_grid_group_separator, container, false).apply {
            findViewById<TextView>(R.id.m_group_separator_text).text = localeContext.getString(R.string.ui_tab_title_downloads)
        }
        adapter = DownloadedIssuesAdapter(context, headerView, ::onIssueClicked, this)
        val layoutManager = DynamicColumnsGridLayoutManager(context).apply {
            // Columns are at most 200 dp wide; e.g. at density 2 that is 400 px.
            setMaxColumnWidth((200 * resources.displayMetrics.density).toInt())
        }
        // The header spans the whole row.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int = if (position == 0) layoutManager.spanCount else 1
        }
        gridView = view.findViewById<RecyclerView>(R.id.m_grid).apply {
            addItemDecoration(SingleProductGridMarginDecoration(context))
            this.layoutManager = layoutManager
            adapter = this@DownloadedIssuesFragment.adapter
        }
        emptyText = view.findViewById<TextView>(android.R.id.empty).apply {
            text = localeContext.getString(R.string.ui_issues_empty_text)
        }
        deleteItemsToolbar = DeleteItemsToolbar(
            toolbar = view.findViewById(R.id.m_delete_items_toolbar),
            editInactiveMenu = view.findViewById(R.id.m_toolbar_delete_items_edit_inactive),
            editActiveMenu = view.findViewById(R.id.m_toolbar_delete_items_edit_active),
            actionString = localeContext.getString(R.string.ui_delete_downloads),
            listener = this,
        ).apply { setSelectAllEnabled(true) }
        // Shows issues already loaded if the view is recreated after a load.
        showIssues()
        return view
    }

    override fun onResume() {
        super.onResume()
        issuesLoader?.resume()
        // Each return to the foreground asks for a fresh list.
        issuesLoader?.refresh()
    }

    override fun onPause() {
        super.onPause()
        issuesLoader?.pause()
    }

    override fun onIssuesLoaded(loader: IssueLoader, issues: List<CatalogEntry>) {
        // Issues not on disk are filtered out here, not by the loader.
        this.issues = issues.filter { it.isOnDisk }
        selectedIndices.clear()
        showIssues()
    }

    private fun showIssues() {
        // A load can land before the view exists or after it is gone; the adapter is then left
        // alone, and onCreateView shows the latest list when the view is made.
        if (view == null) return
        adapter.setIssues(issues)
        emptyText?.visibility = if (issues.isEmpty()) View.VISIBLE else View.GONE
        deleteItemsToolbar?.update(selectedIndices.isNotEmpty())
    }

    private fun onIssueClicked(view: View, issue: CatalogEntry, index: Int) {
        if (inDeleteMode) {
            // Toggles: a failed remove means the index wasn't selected, so it is added.
            if (!selectedIndices.remove(index)) selectedIndices.add(index)
            deleteItemsToolbar?.update(selectedIndices.isNotEmpty())
            adapter.notifyDataSetChanged()
        } else {
            // Outside delete mode the tap opens the issue, passing the tapped view and the
            // fragment's tab position.
            issueCallbacks?.onIssueSelected(issue, view, position)
        }
    }

    override fun isSelected(index: Int): Boolean = selectedIndices.contains(index)

    override fun onItemDeletionModeActivated() {
        inDeleteMode = true
        selectedIndices.clear()
    }

    override fun onSelectButton() {
        // Selects every index of the current list; the header is not among them.
        selectedIndices.addAll(issues.indices)
        deleteItemsToolbar?.update(selectedIndices.isNotEmpty())
        adapter.notifyDataSetChanged()
    }

    override fun onDeleteButton() {
        // Each selected issue is deleted through IssueDownloader by uuid, then removed from the
        // shown list without waiting for a reload.
        selectedIndices.mapNotNull { issues.getOrNull(it) }.forEach { IssueDownloader.deleteIssue(it.uuid) }
        // Filtering uses the old indices, so it must run before selectedIndices is cleared.
        issues = issues.filterIndexed { index, _ -> index !in selectedIndices }
        selectedIndices.clear()
        showIssues()
    }

    override fun onDone() {
        inDeleteMode = false
        selectedIndices.clear()
        showIssues()
    }

    override fun resetScroll() {
        // Scrolls back to the header at position 0.
        gridView?.smoothScrollToPosition(0)
    }

    /**
     * Counts on-disk issues only; the header is not an item here.
     */
    override fun viewContainsItems(): Boolean = issues.isNotEmpty()

    companion object {
        private const val KEY_POSITION = "position"

        @JvmStatic
        fun newInstance(position: Int): DownloadedIssuesFragment = DownloadedIssuesFragment().apply {
            arguments = Bundle().apply { putInt(KEY_POSITION, position) }
        }
    }
}
