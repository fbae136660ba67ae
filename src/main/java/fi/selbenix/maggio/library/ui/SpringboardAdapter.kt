/*
 * Feeds a RecyclerView grid of catalog issue covers, split into an optional group with access and
 * an optional group without, plus an optional trailing footer view. setIssuesSections and
 * setFooter replace this shared state and redraw everything. getItemCount, getItemViewType and
 * getIssueAt then map each position onto a header, an issue or the footer. Headers exist only when
 * both groups are set, which shifts issue positions by one or two.
 */
package fi.selbenix.maggio.library.ui

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ctinsider.newsapp.R
import fi.selbenix.common.IntSize
import fi.selbenix.common.Log
import fi.selbenix.common.ui.ScaledImageUrlProvider
import fi.selbenix.editions.internal.catalog.CatalogEntry
import fi.selbenix.maggio.library.model.SpringboardConfig

internal typealias SpringboardCatalogEntryClickListener = (CatalogEntry) -> Unit

internal class SpringboardAdapter(
    context: Context,
    private val issueTitle: SpringboardConfig.IssueTitle,
    private val columnCount: Int?,
    private val onClickListener: SpringboardCatalogEntryClickListener)
: RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Cover width cap for a fixed column count, computed as the display width split evenly: 1080
     * px over 3 columns gives 360. It is null when no column count is given.
     */
    private val fixedColumnCountMaxCoverWidth: Int? = columnCount?.let { ImageLoading.displaySize(context).width / it }

    private var issuesWithAccess: CatalogEntryGroup? = null
    private var issuesWithNoAccess: CatalogEntryGroup? = null
    private var footerView: View? = null

    private val inflater = LayoutInflater.from(context)

    /**
     * With one group the position is the list index. With both, position 0 is a header, then the
     * issues with access, then a second header. Example with 3 issues with access: withAccessSize
     * is 4, positions 1–3 give indices 0–2, and position 5 gives no-access index 5 - 4 - 1 = 0.
     */
    private fun getIssueAt(index: Int): CatalogEntry? {
        return when {
            issuesWithAccess == null -> {
                issuesWithNoAccess?.issues?.get(index)
            }
            issuesWithNoAccess == null -> {
                issuesWithAccess?.issues?.get(index)
            }
            else -> {
                val withAccessSize = (issuesWithAccess?.issues?.size ?: 0) + 1 // +1 is the header
                if (index <= withAccessSize) {
                    issuesWithAccess?.issues?.get(index - 1) // 1 header
                } else {
                    issuesWithNoAccess?.issues?.get(index - withAccessSize - 1) // size() + 1 header
                }
            }
        }
    }

    /**
     * Position 0 gets the first group's title and any other header gets the second group's title.
     * A null title, or any layout without both groups, yields empty text.
     */
    private fun textForHeaderAt(index: Int): String {
        return if (issuesWithAccess != null && issuesWithNoAccess != null) {
            if (index == 0) {
                issuesWithAccess?.title
            } else {
                issuesWithNoAccess?.title
            }
        } else {
            Log.error("Headers are only display when there are issues with and without access")
            ""
        } ?: ""
    }

    /**
     * Both groups give their issues plus two headers, one group gives its issues, and neither
     * gives zero. A footer adds one row, so 3 + 2 + 2 + 1 = 8.
     */
    override fun getItemCount(): Int {
        val hasFooter =  footerView != null
        val footerSize = if (hasFooter) 1 else 0
        val withAccessSize = issuesWithAccess?.issues?.size ?: 0
        val withNoAccessSize = issuesWithNoAccess?.issues?.size ?: 0
        return (if (issuesWithAccess != null && issuesWithNoAccess != null) {
            // headers for both sections
            withAccessSize + withNoAccessSize + 2
        } else if (issuesWithAccess != null) {
            withAccessSize
        } else {
            withNoAccessSize
        }) + footerSize
    }

    override fun getItemViewType(position: Int): Int {
        val footerView = footerView
        return when {
            // The footer is checked first because it occupies the last position, which would
            // otherwise be read as an issue.
            footerView != null && position == itemCount - 1 -> VIEW_HOLDER_TYPE_FOOTER
            // Headers sit at 0 and right after the issues with access, at position 4 when there
            // are 3.
            issuesWithAccess != null && issuesWithNoAccess != null && (position == 0 || position == (issuesWithAccess?.issues?.size ?: 0) + 1) -> VIEW_HOLDER_TYPE_HEADER
            else -> VIEW_HOLDER_TYPE_ISSUE
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            VIEW_HOLDER_TYPE_HEADER -> {
                val headerTextView = viewHolder.itemView.findViewById<TextView>(R.id.m_group_separator_text)
                headerTextView.text = textForHeaderAt(position)
            }

            VIEW_HOLDER_TYPE_ISSUE -> {
                if (viewHolder !is IssueViewHolder)  {
                    return
                }
                val issue = getIssueAt(position) ?: return
                val imageView = viewHolder.imageView
                // The column-width cap is tried first. Without a cap, or if that call yields null,
                // the size comes from the cover dimensions alone, with a missing size passed as 0
                // x 0.
                var size = if (fixedColumnCountMaxCoverWidth != null) {
                    ImageLoading.maximumSizeForCoverThumbnail(imageView.context, issue.coverImageSize ?: IntSize(0, 0), fixedColumnCountMaxCoverWidth)
                } else {
                    null
                }
                if (size == null) {
                    size = ImageLoading.maximumSizeForCoverThumbnail(imageView.context, issue.coverImageSize ?: IntSize(0, 0))
                }
                // Issues without a cover URL skip image loading. Otherwise the URL is rewritten
                // for the computed size in STRETCH mode.
                issue.coverImageUrl?.let {
                    val cover = ScaledImageUrlProvider.scaledImageUrl(it,
                            size,
                            1,
                            ScaledImageUrlProvider.ScaledImageMode.STRETCH)

                    ImageLoading.loadImageWithPlaceholders(imageView.resources, cover, size, imageView)
                }
                val issueTitleValue = when (issueTitle) {
                    SpringboardConfig.IssueTitle.PRODUCT -> issue.productName
                    SpringboardConfig.IssueTitle.TITLE -> issue.name
                    SpringboardConfig.IssueTitle.NONE -> ""
                }
                viewHolder.setTitle(issueTitleValue)
                viewHolder.setIssueId(issue.uuid)
                // The listener is reassigned on every bind, so a recycled view reports the issue
                // it now shows.
                viewHolder.itemView.setOnClickListener {
                    onClickListener(issue)
                }
            }

            VIEW_HOLDER_TYPE_FOOTER -> {
                // do nothing
            }

            else -> {
                // do nothing
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The footer type is reported only while a footer is set, so a null footer here throws.
        return if (viewType == VIEW_HOLDER_TYPE_FOOTER) {
            val footer = footerView
            if (footer == null) {
                throw IllegalStateException("footer view is null")
            } else {
                ViewHolder(footer)
            }
        } else if (viewType == VIEW_HOLDER_TYPE_HEADER) {
            ViewHolder(inflater.inflate(R.layout.m_springboard_group_separator, parent, false))
        } else {
            // The flag tells the holder whether titles are hidden.
            IssueViewHolder(inflater.inflate(R.layout.m_recycler_grid_springboard_item_issue, parent, false), issueTitle == SpringboardConfig.IssueTitle.NONE)
        }
    }

    // Public API

    @SuppressLint("NotifyDataSetChanged")
    fun setFooter(view: View?) {
        footerView = view
        // Whether a footer exists changes the count and the last position, so every row is
        // rebound.
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setIssuesSections(issuesWithAccess: CatalogEntryGroup?, issuesWithNoAccess: CatalogEntryGroup?) {
        this.issuesWithAccess = issuesWithAccess
        this.issuesWithNoAccess = issuesWithNoAccess

        // Adding or dropping a group moves the headers and all later positions, so the whole list
        // is rebound.
        notifyDataSetChanged()
    }

    companion object {
        const val VIEW_HOLDER_TYPE_HEADER = 0
        const val VIEW_HOLDER_TYPE_ISSUE = 1
        const val VIEW_HOLDER_TYPE_FOOTER = 2
    }

    class ViewHolder : RecyclerView.ViewHolder {
        constructor(view: View) : super(view) {
            // do nothing
        }
    }
}
