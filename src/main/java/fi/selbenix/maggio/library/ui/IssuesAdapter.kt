/*
 * Binds a product's issue list to a RecyclerView. setIssues stores the list, hands its first entry
 * to the shared latest issue container and rebinds everything. Position 0 reuses that container as
 * its view and gets only its download state here. Every other position loads a scaled cover, a
 * title and a click listener.
 */
package fi.selbenix.maggio.library.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ctinsider.newsapp.R
import fi.selbenix.common.IntSize
import fi.selbenix.common.ui.ScaledImageUrlProvider
import fi.selbenix.editions.internal.catalog.CatalogEntry
import fi.selbenix.maggio.library.ui.view.LatestIssueViewContainer

/**
 * A product's issues: position 0 is the latest issue view container showing the first issue, and
 * position n shows issue n. Every holder is an IssueViewHolder, so download progress reaches the
 * latest issue too.
 */
class IssuesAdapter(
    context: Context,
    private val latestIssueViewContainer: LatestIssueViewContainer,
    private val hideIssueTitles: Boolean,
    private val onClickListener: (View, CatalogEntry) -> Unit,
) : RecyclerView.Adapter<IssueViewHolder>() {
    private val inflater = LayoutInflater.from(context)
    private var issues: List<CatalogEntry> = emptyList()

    fun setIssues(issues: List<CatalogEntry>) {
        this.issues = issues
        // An empty list leaves the container showing whatever issue it had before.
        issues.firstOrNull()?.let { latestIssueViewContainer.setIssue(it) }
        notifyDataSetChanged()
    }

    fun isLatestIssueView(position: Int): Boolean = position == 0

    override fun getItemCount(): Int = issues.size

    /**
     * Type 0 is the container and type 1 an inflated grid item; onCreateViewHolder branches on
     * these values.
     */
    override fun getItemViewType(position: Int): Int = if (isLatestIssueView(position)) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IssueViewHolder =
        if (viewType == 0) {
            // The container is one view, so it must leave a previous parent first.
            (latestIssueViewContainer.parent as? ViewGroup)?.removeView(latestIssueViewContainer)
            // Wraps the existing container instead of inflating, so the position 0 holder shares
            // that single view.
            IssueViewHolder(latestIssueViewContainer, hideIssueTitles)
        } else {
            IssueViewHolder(inflater.inflate(R.layout.m_recycler_grid_item_issue, parent, false), hideIssueTitles)
        }

    override fun onBindViewHolder(holder: IssueViewHolder, position: Int) {
        val issue = issues[position]
        holder.setIssueId(issue.uuid)
        // The container gets its cover and title through setIssue, so binding for it stops here.
        if (isLatestIssueView(position)) return
        val imageView = holder.imageView
        // An issue without a cover size gets 0x0, which the size method turns into the default
        // 0.75 aspect ratio.
        val size = ImageLoading.maximumSizeForCoverThumbnail(imageView.context, issue.coverImageSize ?: IntSize(0, 0))
        issue.coverImageUrl?.let {
            // The server-scaled URL is requested at the thumbnail size, which is also the
            // placeholder size and the resize size.
            val url = ScaledImageUrlProvider.scaledImageUrl(it, size, 1, ScaledImageUrlProvider.ScaledImageMode.STRETCH)
            ImageLoading.loadImageWithPlaceholders(imageView.resources, url, size, imageView)
        }
        holder.setTitle(issue.name)
        // The listener is set again on every bind, so a recycled view reports the issue it now
        // shows.
        holder.itemView.setOnClickListener { onClickListener(holder.itemView, issue) }
    }
}
