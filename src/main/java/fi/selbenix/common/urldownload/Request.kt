package fi.selbenix.common.urldownload

import org.chromium.net.UrlRequest

/**
 * One attempt of a download: the Cronet request and the timeouts watching it.
 */
class Request(
    val download: URLDownload,
    private val urlRequest: UrlRequest?,
    private val timeoutHandler: CronetRequestTimeoutHandler,
) {
    /** Does nothing when there is no request: the download has already been reported as failed. */
    fun start() {
        urlRequest ?: return
        download.setTimedOut(false)
        timeoutHandler.start(urlRequest)
        urlRequest.start()
    }
}
