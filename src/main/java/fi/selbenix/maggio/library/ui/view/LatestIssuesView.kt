/*
 * Lays out a horizontal row of covers from a list of catalog entries and keeps one IssueViewHolder
 * per cover for lookup by UUID. Every setter redraws the whole row through showIssues, so the
 * views and holders always match the latest issues, title color and priority.
 */
package fi.selbenix.maggio.library.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ctinsider.newsapp.R
import fi.selbenix.common.IntSize
import fi.selbenix.common.ui.ScaledImageUrlProvider
import fi.selbenix.editions.internal.catalog.CatalogEntry
import fi.selbenix.maggio.library.ui.ImageLoading
import fi.selbenix.maggio.library.ui.IssueViewHolder
import java.util.UUID

/** A row of issue covers (m_issue_view each) on the latest issues page. */
class LatestIssuesView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    interface Listener {
        fun onIssueClicked(issue: CatalogEntry, coverView: View)
    }

    private var listener: Listener? = null
    private var issues: List<CatalogEntry>? = null
    private var issuesTitleColor: Int? = null
    private var layoutPriority = 0
    private val holders = mutableListOf<IssueViewHolder>()

    init {
        orientation = HORIZONTAL
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun setIssues(issues: List<CatalogEntry>?) {
        this.issues = issues
        showIssues()
    }

    fun setIssuesTitleColor(color: Int) {
        issuesTitleColor = color
        showIssues()
    }

    /**
     * Sets the cover height: the main row (even priority) gets taller covers than the secondary
     * row (odd), and both grow when no news card shares the page (priorities 2 and 3).
     */
    fun setLayoutPriority(priority: Int) {
        // Out-of-range values are clamped, so 7 becomes 3 and -1 becomes 0, and the fraction
        // lookup stays in range.
        layoutPriority = priority.coerceIn(COVER_HEIGHT_FRACTIONS.indices)
        showIssues()
    }

    fun getIssueViewHolder(issueId: UUID): IssueViewHolder? = holders.firstOrNull { it.issueId == issueId }

    private fun showIssues() {
        removeAllViews()
        // Holders are cleared along with the views, so a holder returned by getIssueViewHolder
        // before a setter call no longer belongs to the row.
        holders.clear()
        // A null list leaves the row empty, and so does an empty one.
        val issues = issues ?: return
        val inflater = LayoutInflater.from(context)
        // With a display 2000 px high, priority 0 (0.3) gives 600 px covers.
        val coverHeight = (ImageLoading.displaySize(context).height * COVER_HEIGHT_FRACTIONS[layoutPriority]).toInt()
        issues.forEach { issue ->
            val itemView = inflater.inflate(R.layout.m_issue_view, this, false)
            val holder = IssueViewHolder(itemView, false)
            holder.setTitle(issue.name)
            issuesTitleColor?.let { itemView.findViewById<TextView>(R.id.m_name).setTextColor(it) }
            holder.setIssueId(issue.uuid)
            val coverSize = issue.coverImageSize ?: IntSize(0, 0)
            // Scales the thumbnail to the row's cover height and keeps its aspect: 300 × 400 at
            // 600 px high gives 450 × 600. maxOf(1, …) keeps a zero height from dividing by zero.
            val size = ImageLoading.maximumSizeForCoverThumbnail(context, coverSize).let { thumbnail ->
                IntSize(thumbnail.width * coverHeight / maxOf(1, thumbnail.height), coverHeight)
            }
            // The changed params are assigned back so that the image view takes on the new size.
            holder.imageView.layoutParams = holder.imageView.layoutParams.apply {
                width = size.width
                height = size.height
            }
            issue.coverImageUrl?.let {
                val url = ScaledImageUrlProvider.scaledImageUrl(it, size, 1, ScaledImageUrlProvider.ScaledImageMode.STRETCH)
                ImageLoading.loadImageWithPlaceholders(resources, url, size, holder.imageView)
            }
            // The image view is passed so the listener gets the cover itself, not the whole row.
            itemView.setOnClickListener { listener?.onIssueClicked(issue, holder.imageView) }
            addView(itemView)
            holders += holder
        }
    }

    companion object {
        /**
         * Fractions of the display height, indexed by layout priority.
         */
        private val COVER_HEIGHT_FRACTIONS = floatArrayOf(0.3f, 0.2f, 0.4f, 0.25f)
    }
}
