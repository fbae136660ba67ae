/*
 * A single hook for code that must act once per download when the download ends.
 */
package fi.selbenix.common.urldownload

interface CronetRequestCompletionListener {
    /** Called once a download has finished, with or without success, and won't be retried. */
    fun onDownloadCompleted(download: URLDownload)
}
