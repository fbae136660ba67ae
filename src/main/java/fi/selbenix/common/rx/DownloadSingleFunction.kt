/*
 * Adapts the callback-based download queue to RxJava. Invoking the function returns a Single that,
 * on each subscription, builds an in-memory download from the request's URL, method, headers and
 * timeout, then queues it. The listener emits the response, or a DownloadError, when the download
 * completes. Disposing the Single cancels whatever download the shared cancelable variable still
 * holds.
 */
package fi.selbenix.common.rx

import fi.selbenix.common.interfaces.Cancelable
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.urldownload.URLDownload
import io.reactivex.Single

class DownloadSingleFunction(private val queue: IUrlDownloadQueue) : (URLDownloadRequest) -> Single<URLDownloadMemoryResponse> {
    override fun invoke(request: URLDownloadRequest): Single<URLDownloadMemoryResponse> {
        // The queued download, kept so that disposing the Single can cancel it
        var cancelable: Cancelable? = null
        return Single.create<URLDownloadMemoryResponse> { emitter ->
            val download = queue.urlDownloadFactory.downloadToMemory(request.url)
            download.requestMethod = request.method
            request.headers?.forEach { (key, value) -> download.setRequestHeader(key, value) }
            request.timeIntervalMs?.let { download.callTimeout = it }

            download.setListener(object : URLDownload.Listener() {
                override fun onCompletion(completed: URLDownload,
                                          success: Boolean,
                                          exception: Exception?) {
                    // Cleared first, so a later dispose does not cancel a download that has
                    // already finished.
                    cancelable = null
                    // A disposed emitter must not be signalled, so the result is dropped.
                    if (emitter.isDisposed) { return }
                    if (success) {
                        emitter.onSuccess(URLDownloadMemoryResponse.make(completed))
                    } else {
                        // If a failure reports no exception, a generic one naming the URL is
                        // wrapped instead.
                        emitter.onError(DownloadError(request.url, exception
                                ?: Exception("Download failed: ${request.url}")))
                    }
                }
            })
            queue.queueDownload(download, request.prioritized)
            cancelable = download
        }.doOnDispose { cancelable?.cancel() }
    }
}
