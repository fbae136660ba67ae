/*
 * Feeds a RecyclerView a header view followed by one issue-style row per bookmark, each row taking
 * its thumbnail, title and selection state from the bookmark list and the selection delegate.
 */
package fi.selbenix.maggio.library.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ctinsider.newsapp.R
import fi.selbenix.common.IntSize
import fi.selbenix.maggio.library.bookmarks.Bookmark

/**
 * Position 0 is the header and bookmark rows follow it; clicks and selection use the bookmark's
 * list index.
 */
class BookmarksAdapter(
    context: Context,
    private val headerView: View,
    private val onClickListener: (Bookmark, Int) -> Unit,
    private val selectionDelegate: SelectionDelegate,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface SelectionDelegate {
        fun isSelected(position: Int): Boolean
    }

    private val inflater = LayoutInflater.from(context)
    /**
     * Null and empty both mean no rows; replacing the list redraws everything.
     */
    private var bookmarks: List<Bookmark>? = null

    fun setBookmarks(bookmarks: List<Bookmark>?) {
        this.bookmarks = bookmarks
        notifyDataSetChanged()
    }

    /** No bookmarks give no rows, so the header hides too. */
    override fun getItemCount(): Int = bookmarks?.takeIf { it.isNotEmpty() }?.let { it.size + 1 } ?: 0

    /**
     * Type 0 is the header and 1 a bookmark row; onCreateViewHolder depends on this.
     */
    override fun getItemViewType(position: Int): Int = if (position == 0) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == 0) {
            // Wraps the one header view passed in; no header layout is inflated here.
            object : RecyclerView.ViewHolder(headerView) {}
        } else {
            IssueViewHolder(inflater.inflate(R.layout.m_recycler_grid_item_issue, parent, false), false)
        }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (position == 0) return
        val holder = viewHolder as IssueViewHolder
        // Adapter position 1 maps to bookmark index 0; the index, not the position, goes to the
        // selection delegate and the click listener.
        val index = position - 1
        // A position beyond the list leaves the row as it was bound before.
        val bookmark = bookmarks?.getOrNull(index) ?: return
        val thumbnail = holder.imageView
        val url = bookmark.thumbnailUrl
        if (url != null) {
            val size = ImageLoading.maximumSizeForCoverThumbnail(thumbnail.context, IntSize(0, 0))
            ImageLoading.loadImageWithPlaceholders(thumbnail.resources, url.toString(), size, thumbnail)
        } else {
            // Cleared so a recycled row doesn't keep another bookmark's cover.
            thumbnail.setImageDrawable(null)
        }
        holder.done()
        holder.setTitle(bookmark.description)
        holder.setSelected(selectionDelegate.isSelected(index))
        holder.itemView.setOnClickListener { onClickListener(bookmark, index) }
    }
}
