/*
 * Streams the Cronet response for one URLDownload either into its destination file or into memory,
 * and reports headers, progress and the outcome on the download. onResponseStarted records the
 * status, headers, ETag and length, then either starts reading or cancels with a stored reason.
 * onReadCompleted then writes each buffer and asks for the next one until Cronet ends the request
 * in onSucceeded, onFailed or onCanceled. onCanceled turns the stored reason into a success or a
 * failure. A failure goes to the retry handler first, and the completion listener hears of it only
 * when no retry is offered.
 */
package fi.selbenix.common.urldownload

import fi.selbenix.common.Log
import fi.selbenix.common.utils.getCaseInsensitive
import java.io.ByteArrayOutputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.nio.ByteBuffer
import java.nio.channels.Channels
import java.nio.channels.WritableByteChannel
import org.chromium.net.CronetException
import org.chromium.net.UrlRequest
import org.chromium.net.UrlResponseInfo

/**
 * The private constructor means instances come only from callback(), so the parent-folder check
 * always runs first.
 */
class CronetRequestCallback private constructor(
    private val download: URLDownload,
    private val retryHandler: CronetRetryHandler,
    private val timeoutHandler: CronetRequestTimeoutHandler,
    private val listener: CronetRequestCompletionListener,
) : UrlRequest.Callback() {
    /**
     * Records why this callback cancelled its own request, so that onCanceled can report the
     * cancel as a success or a failure.
     */
    enum class CancelReason {
        UNSATISFIABLE_RANGE,
        FULL_FILE_ON_DISK,
        SKIP_BODY_DOWNLOAD,
    }

    /**
     * Set only by onResponseStarted. When it is null, onCanceled reports a failure only if the
     * download timed out.
     */
    private var cancelReason: CancelReason? = null

    /**
     * Stays null until prepareDownload runs. closeOutputStream does nothing with null, so terminal
     * callbacks before the body stage are harmless.
     */
    private var outputStream: OutputStream? = null
    private var receiveChannel: WritableByteChannel? = null

    private var receivedBytes: Long = 0
    /**
     * Keeps 0 when no Content-Length header arrives, so progress is then reported against 0.
     */
    private var contentLength: Long = 0

    companion object {
        fun callback(
            download: URLDownload,
            retryHandler: CronetRetryHandler,
            timeoutHandler: CronetRequestTimeoutHandler,
            listener: CronetRequestCompletionListener,
        ): CronetRequestCallback? {
            // Gives null only when the parent folder is missing and mkdirs fails. Without a
            // destination file or a parent folder, nothing is checked.
            download.destinationFile?.also { destinationFile ->
                destinationFile.parentFile?.also { parentFile ->
                    if (!parentFile.exists() && !parentFile.mkdirs()) {
                        Log.error { "Could not create parent directory for file at: $parentFile" }
                        return null
                    }
                }
            }

            return CronetRequestCallback(
                download = download,
                retryHandler = retryHandler,
                timeoutHandler = timeoutHandler,
                listener = listener,
            )
        }
    }

    /**
     * Appends when resuming is possible and starts the file afresh otherwise. Without a
     * destination file, the body is gathered in memory.
     */
    private fun createOutputStream(): OutputStream {
        return download.destinationFile?.let { destinationFile ->
            FileOutputStream(destinationFile, download.canTryResume())
        } ?: ByteArrayOutputStream()
    }

    /**
     * An in-memory body is copied to downloadedBytes before closing. Other stream types and null
     * are left untouched.
     */
    private fun closeOutputStream(outputStream: OutputStream?) {
        when (outputStream) {
            is ByteArrayOutputStream -> {
                val bytes = outputStream.toByteArray()
                download.downloadedBytes = bytes
                outputStream.close()
            }
            is FileOutputStream -> {
                outputStream.flush()
                outputStream.close()
            }
        }
    }

    private fun prepareDownload() {
        this.outputStream = createOutputStream()
        this.receiveChannel = Channels.newChannel(this.outputStream!!)
    }

    private fun shouldDownloadBody() = download.responseInterceptor.shouldDownloadBody(
        download.httpStatusCode,
        download.requestMethod,
        download.responseHeaders,
    )

    override fun onCanceled(request: UrlRequest?, info: UrlResponseInfo?) {
        timeoutHandler.didComplete()
        closeOutputStream(outputStream)

        // A download cancelled by its owner ends here without any completion report.
        if (download.isCanceled) {
            return
        }

        when (cancelReason) {
            CancelReason.UNSATISFIABLE_RANGE -> {
                Log.debug { "Failing request due to unsatisfiable range." }
                // The flag is set before failing, so the retry handler sees it when it decides on
                // the next attempt.
                download.checkForFullFileInNextRetry = true
                onFailed(request, info, UnsatisfiableRangeException())
            }
            CancelReason.FULL_FILE_ON_DISK -> {
                // The file is already complete, so progress is shown as full, e.g. 5000 of 5000.
                download.onProgressUpdate(contentLength, contentLength)
                onSucceeded(request, info)
            }
            CancelReason.SKIP_BODY_DOWNLOAD -> {
                onSucceeded(request, info)
            }
            // With no stored reason and no timeout, the cancel is neither reported as a success
            // nor as a failure.
            null -> if (download.didTimeout()) {
                onFailed(request, info, TimeoutException())
            }
        }
    }

    override fun onFailed(request: UrlRequest?, info: UrlResponseInfo?, e: CronetException?) {
        timeoutHandler.didComplete()
        closeOutputStream(outputStream)

        if (download.isCanceled) {
            return
        }

        // retryRequest gives an action that starts the retry, or null when none is offered. Only
        // in that case are the download and the listener told of the failure.
        retryHandler.retryRequest(e)?.apply {
            invoke()
        } ?: run {
            Log.debug { "Download failed for URL: " + download.url }
            download.notifyListenerOnDownloadComplete(false, e)
            listener.onDownloadCompleted(download)
        }
    }

    override fun onReadCompleted(request: UrlRequest?, info: UrlResponseInfo?, buffer: ByteBuffer?) {
        timeoutHandler.didRead()

        if (download.isCanceled) {
            request?.cancel()
            return
        }

        // flip sets the limit to the bytes Cronet filled and the position to 0, so the channel
        // writes exactly those bytes.
        buffer?.flip()
        try {
            receiveChannel?.write(buffer)
        } catch (e: IOException) {
            Log.error(e)
            // Cronet turns an exception thrown from a callback into onFailed.
            throw e
        }

        // After the write, position() is the number of bytes written.
        receivedBytes += buffer?.position() ?: 0
        // For example, after two full 64 KiB reads this reports 131072 of contentLength.
        download.onProgressUpdate(receivedBytes, contentLength)

        // clear empties the same buffer so it can be handed back for the next chunk.
        buffer?.clear()
        request?.read(buffer)
    }

    override fun onRedirectReceived(request: UrlRequest?, info: UrlResponseInfo?, newLocationUrl: String?) {
        timeoutHandler.didReceiveResponse()

        if (download.isCanceled) {
            request?.cancel()
            return
        }
        Log.verbose { "Redirect: ${download.url} -> $newLocationUrl" }

        // Stays null when either URL is missing, and then the redirect is not blocked.
        val allowRedirect = info?.url?.let {
            newLocationUrl?.let { newLocationUrl ->
                shouldAllowRedirect(URL(it), newLocationUrl)
            }
        }
        if (allowRedirect == false) {
            throw IOException("HTTP scheme changed, not allowing redirect")
        }

        // A non-null action means the redirect is handled by a fresh request, so the current
        // request is cancelled before the action runs. Otherwise Cronet follows the redirect
        // itself.
        retryHandler.cookieRedirectRequest(info)?.apply {
            request?.cancel()
            invoke()
        } ?: request?.followRedirect()
    }

    override fun onResponseStarted(request: UrlRequest?, info: UrlResponseInfo?) {
        timeoutHandler.didReceiveResponse()

        if (download.isCanceled) {
            request?.cancel()
            return
        }
        Log.verbose { "${download.url}: $info" }

        info?.allHeaders?.let { headers ->
            download.responseHeaders = HeaderUtils.getFlattenedHeaderFields(headers)
        }
        if (info != null) {
            download.httpStatusCode = info.httpStatusCode
        }

        info?.allHeaders?.getCaseInsensitive("ETag")?.let { values ->
            download.etag = values.firstOrNull()
        }

        // Only the first value is used. A missing header leaves contentLength as it was.
        info?.allHeaders?.getCaseInsensitive("Content-Length")?.let { values ->
            contentLength = values.firstOrNull()?.toLong() ?: 0
        }
        download.expectedContentLength = contentLength

        download.notifyListenerOnReceivedResponse()

        // The order of checks matters: a 416 wins over a full file on disk, and both win over the
        // interceptor's choice to skip the body.
        when {
            // 416 Range Not Satisfiable
            info?.httpStatusCode == 416 -> {
                cancelReason = CancelReason.UNSATISFIABLE_RANGE
                request?.cancel()
            }
            retryHandler.isFullFileOnDisk(contentLength) -> {
                cancelReason = CancelReason.FULL_FILE_ON_DISK
                request?.cancel()
            }
            !shouldDownloadBody() -> {
                cancelReason = CancelReason.SKIP_BODY_DOWNLOAD
                request?.cancel()
            }
            else -> {
                prepareDownload()
                // One 64 KiB direct buffer is allocated here and reused by every onReadCompleted.
                request?.read(ByteBuffer.allocateDirect(64 * 1024))

                // If we're downloading the entire file, truncate on write.
                // Otherwise (a) server won't understand range, or (b) the file might be larger than the current one on
                // disk.
                val fileOutputStream = outputStream as? FileOutputStream
                // For example, if resuming is possible but the server answers 200 rather than 206,
                // the whole body arrives again, so the appended file is emptied first.
                if (fileOutputStream != null &&
                    (!download.canTryResume() || download.httpStatusCode != HttpURLConnection.HTTP_PARTIAL)
                ) {
                    fileOutputStream.channel.truncate(0)
                }

                timeoutHandler.didStartReading()
            }
        }
    }

    /**
     * This is also reached from onCanceled for a full file on disk or a skipped body.
     */
    override fun onSucceeded(request: UrlRequest?, info: UrlResponseInfo?) {
        timeoutHandler.didComplete()
        closeOutputStream(outputStream)

        if (download.isCanceled) {
            return
        }

        Log.debug { "Download completed successfully, URL: ${download.url}, status: ${download.httpStatusCode}" }
        download.notifyListenerOnDownloadComplete(true, null)
        DownloadErrorReporting.sendErrorReportIfNeeded(download)
        listener.onDownloadCompleted(download)
    }

    /**
     * A relative location is resolved against the previous URL. The same scheme or http to https
     * is allowed, and https to http is refused.
     */
    fun shouldAllowRedirect(previousUrl: URL, newLocation: String): Boolean {
        val newLocationUrl = URL(previousUrl, newLocation)
        return previousUrl.protocol == newLocationUrl.protocol ||
            (previousUrl.protocol == "http" && newLocationUrl.protocol == "https")
    }
}
