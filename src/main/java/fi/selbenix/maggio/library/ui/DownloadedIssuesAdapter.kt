/*
 * Feeds a RecyclerView a fixed header view at position 0 followed by one cover tile per catalog
 * entry, so adapter position p shows entry p - 1. setIssues replaces the list and redraws every
 * row. onBindViewHolder fills each tile with a scaled cover image, title, id and selection state.
 * A click reports the tile view, the entry and its list index to the supplied callback.
 */
package fi.selbenix.maggio.library.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ctinsider.newsapp.R
import fi.selbenix.common.IntSize
import fi.selbenix.common.ui.ScaledImageUrlProvider
import fi.selbenix.editions.internal.catalog.CatalogEntry

class DownloadedIssuesAdapter @JvmOverloads constructor(
    private val context: Context,
    private val headerView: View,
    private val onClickListener: (View, CatalogEntry, Int) -> Unit,
    private val selectionDelegate: SelectionDelegate? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface SelectionDelegate {
        fun isSelected(index: Int): Boolean
    }

    private val inflater = LayoutInflater.from(context)

    private var issues: List<CatalogEntry>? = null

    /**
     * A null or empty list yields zero rows, which hides the header as well; three entries give
     * four rows.
     */
    public override fun getItemCount(): Int {
        val issues = this.issues
        return if (issues != null && issues.isNotEmpty()) {
            issues.size + 1
        } else {
            0
        }
    }

    public override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // Position 0 is the header, which arrives fully built through the constructor and needs no
        // binding here.
        if (position > 0) {
            val holder = viewHolder as IssueViewHolder
            val index = position - 1
            val entry = issues?.get(index) ?: return
            val thumbnail = holder.imageView
            // A missing cover size falls back to 0×0 before the thumbnail bound is computed.
            val destinationSize =
                ImageLoading.maximumSizeForCoverThumbnail(thumbnail.context, entry.coverImageSize ?: IntSize(0, 0))
            val url = entry.coverImageUrl?.let { ScaledImageUrlProvider.scaledImageUrl(it, destinationSize, 1, ScaledImageUrlProvider.ScaledImageMode.STRETCH) }
            if (url != null) {
                ImageLoading.loadImageWithPlaceholders(thumbnail.resources, url, destinationSize, thumbnail)
            }

            holder.setTitle(entry.name)
            holder.setIssueId(entry.uuid)
            // Without a delegate, no tile is shown as selected.
            holder.setSelected(selectionDelegate?.isSelected(index) == true)
            holder.itemView.setOnClickListener {
                onClickListener(holder.itemView, entry, index)
            }
        }
    }

    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            ViewHolder(headerView)
        } else {
            IssueViewHolder(inflater.inflate(R.layout.m_recycler_grid_item_issue, parent, false), false)
        }
    }

    public fun setIssues(issues: List<CatalogEntry>?) {
        this.issues = issues
        notifyDataSetChanged()
    }

    /**
     * Type 0 makes onCreateViewHolder wrap the shared header view, and every other position gets a
     * freshly inflated issue tile.
     */
    public override fun getItemViewType(position: Int): Int {
        val isHeader = position == 0
        return if (isHeader) 0 else 1
    }

    class ViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView)
}
