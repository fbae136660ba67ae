/*
 * Each Request owns one handler: start arms the step timer and the call timer, the did methods
 * re-arm the step timer as the response moves on, and didComplete disarms both. Every entry point
 * is synchronized on the handler, so a timer that fires and a request that completes cannot
 * interleave. All timers from all handlers run on one shared daemon scheduler thread.
 */
package fi.selbenix.common.urldownload

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import org.chromium.net.UrlRequest

/**
 * Watches one request: the connect timeout runs until the response starts, the read timeout
 * between reads, the call timeout over the whole request. When one runs out the download is
 * marked timed out and the request cancelled, which the callback turns into a TimeoutException.
 */
class CronetRequestTimeoutHandler(private val download: URLDownload) {
    private var request: UrlRequest? = null
    /**
     * Holds the timer for the current step; each schedule call replaces it, so only the limit of
     * the latest phase applies.
     */
    private var stepTimeout: ScheduledFuture<*>? = null
    private var callTimeout: ScheduledFuture<*>? = null
    /**
     * Once this is true, schedule arms nothing and timeout has no effect; that also covers a timer
     * already running when it was cancelled, because cancel(false) does not interrupt it.
     */
    private var completed = false

    @Synchronized
    fun start(request: UrlRequest) {
        this.request = request
        // This is the connect phase: with the default of 30000 ms, a response that has not started
        // within 30 seconds gets the request cancelled.
        schedule(download.connectTimeout)
        if (download.callTimeout > 0) {
            // The call timer is armed once and never re-armed: with a callTimeout of 60000, a
            // download still reading after one minute is cancelled even if reads keep arriving.
            callTimeout = timer.schedule(::timeout, download.callTimeout.toLong(), TimeUnit.MILLISECONDS)
        }
    }

    /**
     * From the response on, the limit counts from the latest event, so reads arriving every 10
     * seconds never trip a 30 second read timeout.
     */
    @Synchronized
    fun didReceiveResponse() = schedule(download.readTimeout)

    @Synchronized
    fun didStartReading() = schedule(download.readTimeout)

    @Synchronized
    fun didRead() = schedule(download.readTimeout)

    @Synchronized
    fun didComplete() {
        completed = true
        stepTimeout?.cancel(false)
        callTimeout?.cancel(false)
    }

    private fun schedule(milliseconds: Int) {
        stepTimeout?.cancel(false)
        // Zero or a negative value disables the timer for this step.
        if (completed || milliseconds <= 0) return
        stepTimeout = timer.schedule(::timeout, milliseconds.toLong(), TimeUnit.MILLISECONDS)
    }

    @Synchronized
    private fun timeout() {
        // Catches a timer that fired just before didComplete took the lock.
        if (completed) return
        // The flag is set before cancelling, so it is already true when the cancellation reaches
        // the request's callback.
        download.setTimedOut(true)
        request?.cancel()
    }

    companion object {
        /**
         * One daemon thread serves every handler, so it never keeps the process alive; timers from
         * many downloads queue on it, and timeout must stay short.
         */
        private val timer = Executors.newSingleThreadScheduledExecutor { runnable ->
            Thread(runnable, "CronetRequestTimeout").apply { isDaemon = true }
        }
    }
}
