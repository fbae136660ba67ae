/*
 * Drives an issue cell's loading indicator from download events. setIssueId checks whether the
 * issue is already downloading and shows either a spinner or nothing; start,
 * updateDownloadingProgress, waiting and done then move the indicator between a spinner, a
 * percentage and hidden. issueId lets callers tell whether a recycled holder still shows the issue
 * that a download event is for. Every view except the image is looked up as nullable, so layouts
 * without one simply skip its updates.
 */
package fi.selbenix.maggio.library.ui

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ctinsider.newsapp.R
import fi.selbenix.editions.internal.service.IssueDownloader
import java.util.UUID

/**
 * An issue cover with its title, download progress and selection overlay. Works on any view that
 * holds the issue item ids (m_image, m_name, m_issue_loading_progress, m_progress,
 * m_progress_text, m_selected_issue_overlay); the last four are optional.
 */
class IssueViewHolder(itemView: View, private val hideTitle: Boolean) : RecyclerView.ViewHolder(itemView) {
    /**
     * Declared non-null, so a layout without m_image fails as soon as the holder is built.
     */
    val imageView: ImageView = itemView.findViewById(R.id.m_image)
    private val titleView: TextView? = itemView.findViewById(R.id.m_name)
    private val loadingView: View? = itemView.findViewById(R.id.m_issue_loading_progress)
    private val progressBar: ProgressBar? = itemView.findViewById(R.id.m_progress)
    private val progressText: TextView? = itemView.findViewById(R.id.m_progress_text)
    private val selectedOverlay: View? = itemView.findViewById(R.id.m_selected_issue_overlay)

    var issueId: UUID? = null
        private set

    fun setTitle(title: String?) {
        titleView?.text = title
        // hideTitle hides the title view whatever text was set.
        titleView?.visibility = if (hideTitle) View.GONE else View.VISIBLE
    }

    /** A recycled holder takes the download state of its new issue. */
    fun setIssueId(issueId: UUID) {
        this.issueId = issueId
        // Rebinding always resets the indicator, so a recycled holder does not keep the previous
        // issue's spinner.
        if (IssueDownloader.isIssueDownloading(issueId)) start() else done()
    }

    fun setSelected(selected: Boolean) {
        selectedOverlay?.visibility = if (selected) View.VISIBLE else View.GONE
    }

    /** Download started: an indeterminate spinner until progress arrives. */
    fun start() = showLoading(indeterminate = true, text = null)

    fun updateDownloadingProgress(percentDownloaded: Int, downloadSpeed: String?) {
        progressBar?.progress = percentDownloaded
        // The text joins the non-null parts: 42 and "1.2 MB/s" give "42 % 1.2 MB/s", and a null
        // speed gives "42 %".
        showLoading(indeterminate = false, text = listOfNotNull("$percentDownloaded %", downloadSpeed).joinToString(" "))
    }

    /** Downloaded, waiting for the issue to be made ready. */
    fun waiting() = showLoading(indeterminate = true, text = null)

    /**
     * Hides all three indicator views and leaves the selection overlay as it is.
     */
    fun done() {
        loadingView?.visibility = View.GONE
        progressBar?.visibility = View.GONE
        progressText?.visibility = View.GONE
    }

    private fun showLoading(indeterminate: Boolean, text: String?) {
        loadingView?.visibility = View.VISIBLE
        progressBar?.visibility = View.VISIBLE
        // Max is set to 100 so that progress values read as percentages.
        progressBar?.max = 100
        progressBar?.isIndeterminate = indeterminate
        progressText?.text = text
        // A null text hides the label, as in both indeterminate states.
        progressText?.visibility = if (text == null) View.GONE else View.VISIBLE
    }
}
