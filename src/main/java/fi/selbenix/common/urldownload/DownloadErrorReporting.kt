/*
 * After a download ends, compares the body bytes that arrived with the expected length and sends
 * one report through RichieErrorReporting when a plain 200 reply came up short.
 */
package fi.selbenix.common.urldownload

import fi.selbenix.common.utils.RichieErrorReporting

object DownloadErrorReporting {
    /**
     * Reports a 200 reply whose body came short of its Content-Length, which Cronet treats as a
     * success.
     */
    fun sendErrorReportIfNeeded(download: URLDownload) {
        val expected = download.expectedContentLength
        val received = download.receivedResponseLength
        // Asks the same interceptor that governed the download, so a body it skipped on purpose is
        // not reported as short.
        val bodyRead = download.responseInterceptor.shouldDownloadBody(
            download.httpStatusCode, download.requestMethod, download.responseHeaders ?: emptyMap(),
        )
        // For example an expected 5000 with 4200 received sends a report; an expected length of 0
        // or less never reports, and 206 replies are not checked.
        if (download.httpStatusCode == 200 && bodyRead && expected > 0 && received < expected) {
            RichieErrorReporting.sendErrorReport(
                "Download shorter than its Content-Length",
                "URL: ${download.url}",
                mapOf("expected" to expected, "received" to received),
            )
        }
    }
}
