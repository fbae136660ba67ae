/*
 * Builds in-memory downloads through the shared networking, applies the request headers, queues
 * them and returns each as a Cancelable. The callback is always relayed to the main thread and
 * receives the download itself, from which callers read the status and body.
 */
package fi.selbenix.editions.internal.io

import android.os.Handler
import android.os.Looper
import fi.selbenix.ads.interfaces.IAppdataNetworking
import fi.selbenix.common.Log
import fi.selbenix.common.interfaces.Cancelable
import fi.selbenix.common.urldownload.URLDownload
import java.net.MalformedURLException
import java.net.URL

/**
 * Requests to the distribution service: signing in with basic authorization at authenticationUrl,
 * and the app's issues list at issuesUrlTemplate, where %s stands for the app identifier. A known
 * ETag is sent with the issues request, so an unchanged list is answered with 304.
 */
class DistributionServiceHelper @JvmOverloads constructor(
    private val authenticationUrl: String,
    private val appdataNetworking: IAppdataNetworking,
    private val issuesUrlTemplate: String,
    private val appIdentifier: String,
    private val issuesEtag: String? = null,
) {
    interface DistributionServiceCallback {
        fun onRequestFinished(request: URLDownload, wasSuccessful: Boolean, error: Exception?)
    }

    fun performGetIssuesAnonymousRequest(callback: DistributionServiceCallback): Cancelable =
        perform(String.format(issuesUrlTemplate, appIdentifier), callback) { download ->
            issuesEtag?.let { download.setRequestHeader("If-None-Match", it) }
        }

    fun performAuthenticateRequestWithBasicAuthorization(
        authorization: String,
        callback: DistributionServiceCallback,
    ): Cancelable = perform(authenticationUrl, callback) { download ->
        download.setRequestHeader("Authorization", authorization)
    }

    private fun perform(url: String, callback: DistributionServiceCallback, configure: (URLDownload) -> Unit): Cancelable {
        // A malformed URL returns a Cancelable that does nothing, and the callback is never
        // called, so callers must not wait on it.
        val download = try {
            appdataNetworking.downloadToMemory(URL(url))
        } catch (e: MalformedURLException) {
            // Nothing was requested, so there is nothing to cancel or report.
            Log.error("invalid distribution service url: $url", e)
            return object : Cancelable { override fun cancel() {} }
        }
        // Headers are applied before the download is queued, so they go out with the request.
        configure(download)
        download.setListener(object : URLDownload.Listener() {
            // On the main thread: the author login shows its result in its views.
            override fun onCompletion(download: URLDownload, success: Boolean, error: Exception?) {
                // A new main-looper Handler for each completion, so the callback runs on the main
                // thread whichever thread the completion fired on.
                Handler(Looper.getMainLooper()).post { callback.onRequestFinished(download, success, error) }
            }
        })
        appdataNetworking.queueDownload(download)
        return download
    }
}
