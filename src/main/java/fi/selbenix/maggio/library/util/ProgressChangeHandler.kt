/*
 * Turns download broadcasts about issues into updates on the matching issue view holder and an
 * optional listener. The receiver is registered with the filter from getProgressFilter, which
 * lists the six actions onReceive handles. Each broadcast carries the issue UUID as an extra.
 * onReceive uses it to ask IssueViewHolderProvider for the holder, and if none comes back the
 * broadcast is dropped without calling simpleListener.
 */
package fi.selbenix.maggio.library.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import fi.selbenix.maggio.library.ui.IssueViewHolder
import fi.selbenix.maggio.library.ui.view.IssueViewHolderProvider
import java.util.UUID

class ProgressChangeHandler(
    private val viewHolderProvider: IssueViewHolderProvider
) :
    BroadcastReceiver() {
    companion object {
        @JvmStatic
        fun getProgressFilter(): IntentFilter {
            val filter = IntentFilter("fi.selbenix.maggio.library.intent.action.DOWNLOAD_PROGRESS_CHANGE")
            filter.addAction("fi.selbenix.maggio.library.intent.action.ISSUE_OPEN_FAILED")
            filter.addAction("fi.selbenix.maggio.library.intent.action.ISSUE_READY")
            filter.addAction("fi.selbenix.maggio.library.intent.action.PAUSE")
            filter.addAction("fi.selbenix.maggio.library.intent.action.DOWNLOAD_STARTING")
            filter.addAction("fi.selbenix.maggio.library.intent.action.DOWNLOAD_COMPLETED")
            return filter
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        val issueUuid =
            UUID.fromString(intent.getStringExtra("fi.selbenix.maggio.library.intent.extra.UUID"))
        val issueViewHolder: IssueViewHolder = viewHolderProvider.getIssueViewHolder(issueUuid) ?: return
        when (action) {
            "fi.selbenix.maggio.library.intent.action.ISSUE_READY",
            "fi.selbenix.maggio.library.intent.action.PAUSE",
            "fi.selbenix.maggio.library.intent.action.ISSUE_OPEN_FAILED"
            -> {
                // Ready, paused and failed-to-open all lead to the same done state, so the holder
                // cannot tell them apart.
                issueViewHolder.done()
                simpleListener?.onDownloadDone(issueUuid)
            }
            "fi.selbenix.maggio.library.intent.action.DOWNLOAD_PROGRESS_CHANGE" -> {
                val percentDownloaded =
                    intent.getIntExtra("fi.selbenix.maggio.library.intent.extra.PROGRESS", 0)
                val downloadSpeedString =
                    intent.getStringExtra("fi.selbenix.maggio.library.intent.extra.DOWNLOAD_SPEED_STRING")
                issueViewHolder.updateDownloadingProgress(percentDownloaded, downloadSpeedString)
                simpleListener?.onDownloadProgress(issueUuid)
            }
            "fi.selbenix.maggio.library.intent.action.DOWNLOAD_STARTING" -> {
                issueViewHolder.start()
                simpleListener?.onDownloadStart(issueUuid)
            }
            "fi.selbenix.maggio.library.intent.action.DOWNLOAD_COMPLETED" -> {
                // Completion only moves the holder to waiting and, unlike the other branches,
                // tells simpleListener nothing.
                issueViewHolder.waiting()
            }
        }
    }

    interface SimpleListener {
        fun onDownloadDone(uuid: UUID)
        fun onDownloadProgress(uuid: UUID)
        fun onDownloadStart(uuid: UUID)
    }

    /**
     * Optional observer that is set after construction; while it is null, the view holders are
     * still updated.
     */
    var simpleListener: SimpleListener? = null
}
