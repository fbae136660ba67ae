/*
 * Starts one attempt in a fixed order: it clears the timed-out flag left by the previous attempt,
 * arms the timeouts, and only then sends the request, so even a fast failure meets an armed
 * handler.
 */
package fi.selbenix.common.urldownload

import org.chromium.net.UrlRequest

/**
 * One attempt of a download: the Cronet request and the timeouts watching it.
 */
class Request(
    val download: URLDownload,
    private val urlRequest: UrlRequest,
    private val timeoutHandler: CronetRequestTimeoutHandler,
) {
    fun start() {
        download.setTimedOut(false)
        timeoutHandler.start(urlRequest)
        urlRequest.start()
    }
}
