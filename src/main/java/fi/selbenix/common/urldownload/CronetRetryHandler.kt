/*
 * One handler serves a download across all its attempts, so its counters cover every request it
 * starts. retryRequest and cookieRedirectRequest return a closure instead of acting, which lets
 * the caller choose when to run it; the closure builds a new request through CronetRequestFactory
 * with this same handler and starts it. isFullFileOnDisk then checks the reply to the rewound
 * request.
 */
package fi.selbenix.common.urldownload

import fi.selbenix.common.Log
import fi.selbenix.common.utils.getCaseInsensitive
import java.io.File
import java.io.RandomAccessFile
import java.net.URL
import org.chromium.net.CronetException
import org.chromium.net.NetworkException
import org.chromium.net.UrlResponseInfo

/**
 * Decides on new attempts for one download: timeouts and dropped connections are tried again up
 * to [MAX_RETRIES] times, a 416 once with the range rewound by a byte to see whether the file on
 * disk is already whole, and a redirect that sets cookies is followed by a new request that sends
 * them.
 */
class CronetRetryHandler(
    private val download: URLDownload,
    private val requestFactory: CronetRequestFactory,
) {
    /**
     * Counts only timeouts and network failures, while the 416 path has its own flag, so a
     * download gets at most two such retries plus one rewind.
     */
    private var retries = 0
    private var checkedForFullFile = false

    /** The retry to run for this failure, or null when the download has failed. */
    fun retryRequest(error: CronetException?): (() -> Unit)? {
        val rewind = error is UnsatisfiableRangeException
        if (rewind) {
            // A second UnsatisfiableRangeException after the rewind fails the download.
            if (checkedForFullFile) return null
            checkedForFullFile = true
        } else {
            // A null error, or any CronetException other than the kinds accepted below, fails the
            // download at once.
            if (!isRetryable(error) || retries >= MAX_RETRIES) return null
            retries += 1
        }
        return {
            Log.debug { "Retrying download of ${download.url} after $error" }
            // The new request is built with this same handler, so the counts carry over to it.
            requestFactory.request(download, this, rewind).start()
        }
    }

    fun cookieRedirectRequest(info: UrlResponseInfo?): (() -> Unit)? {
        val headers = info?.allHeaders ?: return null
        // Both a non-empty Set-Cookie and a Location header are needed; without either the result
        // is null.
        val cookies = headers.getCaseInsensitive("Set-Cookie")?.takeIf { it.isNotEmpty() } ?: return null
        val location = headers.getCaseInsensitive("Location")?.firstOrNull() ?: return null
        return {
            // Only the part of each cookie before its first ; is sent, so "a=1; Path=/" and "b=2"
            // become "a=1; b=2", and this replaces any Cookie header set earlier.
            download.setRequestHeader("Cookie", cookies.joinToString("; ") { it.substringBefore(';').trim() })
            // Location is resolved against the URL of the redirecting reply, so a relative /next
            // works.
            download.setURL(URL(URL(info.url), location))
            requestFactory.request(download, this).start()
        }
    }

    /**
     * After a 416, the rewound request asks for the last byte on disk. A 206 whose range ends where
     * the file ends means the file is complete. Otherwise the file is cut back to where the reply
     * starts, so the body appends without repeating that byte.
     */
    fun isFullFileOnDisk(contentLength: Long): Boolean {
        // The flag is single-use: it is cleared before any other check, so only the first reply
        // after the rewind is examined.
        if (!download.checkForFullFileInNextRetry) return false
        download.checkForFullFileInNextRetry = false
        val file: File = download.destinationFile ?: return false
        // A reply other than 206, for example a 200 with the whole resource, is not taken as proof
        // that the file is complete.
        if (download.httpStatusCode != 206) return false
        if (file.length() == download.rangeBeginValue + contentLength) return true
        // With a 1000-byte file the range starts at 999: a Content-Length of 1 gives 999 + 1 =
        // 1000, so the file is whole; a Content-Length of 501 cuts the file to 999 bytes, and the
        // reply brings it to 1500.
        RandomAccessFile(file, "rw").use { it.setLength(download.rangeBeginValue) }
        return false
    }

    private fun isRetryable(error: CronetException?): Boolean = when (error) {
        is TimeoutException -> true
        is NetworkException -> error.errorCode in RETRYABLE_NETWORK_ERRORS
        else -> false
    }

    companion object {
        /**
         * Two retries mean at most three attempts in a row for failures that can be retried.
         */
        const val MAX_RETRIES = 2

        /**
         * Only these NetworkException codes are retried; any other code, such as
         * ERROR_HOSTNAME_NOT_RESOLVED, fails the download at once.
         */
        private val RETRYABLE_NETWORK_ERRORS = setOf(
            NetworkException.ERROR_TIMED_OUT,
            NetworkException.ERROR_CONNECTION_TIMED_OUT,
            NetworkException.ERROR_CONNECTION_RESET,
            NetworkException.ERROR_CONNECTION_CLOSED,
            NetworkException.ERROR_NETWORK_CHANGED,
        )
    }
}
