/*
 * Turns a URLDownload into a Cronet UrlRequest. It sets the HTTP method and the caller's headers,
 * adds a Range header when a partial file can be resumed, and attaches the upload body. The built
 * request is stored on the download as a cancelable handle. request() gives each attempt a new
 * timeout handler and wraps everything in a Request. If no callback can be made, the download is
 * completed as failed at once, and the Request holds a null UrlRequest.
 */
package fi.selbenix.common.urldownload

import fi.selbenix.common.utils.getCaseInsensitive
import java.io.IOException
import java.util.concurrent.Executor
import org.chromium.net.CronetEngine
import org.chromium.net.UploadDataProviders
import org.chromium.net.UrlRequest

class CronetRequestFactory(
    private val engine: CronetEngine,
    private val requestExecutor: Executor,
    private val listener: CronetRequestCompletionListener,
) {
    /**
     * A null retryHandler means a first attempt, so a new CronetRetryHandler bound to this factory
     * is created.
     */
    private fun cronetRequest(
        download: URLDownload,
        retryHandler: CronetRetryHandler?,
        requestTimeoutHandler: CronetRequestTimeoutHandler,
        rewindFileRange: Boolean,
    ): UrlRequest? {
        // Without a callback (the destination's folder can't be made) the download fails here.
        val callback = CronetRequestCallback.callback(
            download,
            retryHandler ?: CronetRetryHandler(download, this),
            requestTimeoutHandler,
            listener,
        ) ?: run {
            download.notifyListenerOnDownloadComplete(false, IOException("Could not create the folder of ${download.destinationFile}"))
            listener.onDownloadCompleted(download)
            return null
        }
        val requestBuilder = engine.newUrlRequestBuilder(
            download.url.toString(),
            callback,
            requestExecutor,
        )

        requestBuilder.setHttpMethod(download.requestMethodString())

        // Keys and values are made ASCII before Cronet sees them, and keys whose value is null are
        // skipped.
        download.requestHeaders?.apply {
            keys.forEach { key ->
                get(key)?.apply {
                    requestBuilder.addHeader(
                        HeaderUtils.lossyConvertToAscii(key),
                        HeaderUtils.lossyConvertToAscii(this),
                    )
                }
            }
        }

        // Set range begin header, if we have previous
        download.destinationFile?.let { destinationFile ->
            if (destinationFile.exists() && download.canTryResume()) {
                val fileLength = destinationFile.length()
                if (fileLength > 0L) {
                    // For a 1000-byte file, rewinding asks for bytes=999- instead of bytes=1000-,
                    // so the last byte on disk is fetched again.
                    val rangeBegin = if (rewindFileRange) {
                        fileLength - 1
                    } else {
                        fileLength
                    }

                    // The range start is kept on the download along with the header.
                    download.rangeBeginValue = rangeBegin

                    requestBuilder.addHeader(
                        "Range",
                        "bytes=$rangeBegin-",
                    )
                }
            }
        }

        // An explicit content-type in the request headers is kept. Otherwise contentType is used,
        // and application/octet-stream when that is null too.
        download.bytesToUpload?.apply {
            // content-type might already be set, which means we should not set Content-Type header to anything else
            if (download.requestHeaders?.getCaseInsensitive("content-type") == null) {
                download.contentType?.also { contentType ->
                    requestBuilder.addHeader("Content-Type", contentType)
                } ?: run {
                    requestBuilder.addHeader("Content-Type", "application/octet-stream")
                }
            }

            requestBuilder.setUploadDataProvider(
                UploadDataProviders.create(this),
                requestExecutor,
            )
        }

        val cronetRequest = requestBuilder.build()
        // The handle is stored before returning, so the download can be cancelled as soon as the
        // request exists.
        download.networkRequest = CancelableCronetRequest(cronetRequest)
        return cronetRequest
    }

    @JvmOverloads
    fun request(
        download: URLDownload,
        retryHandler: CronetRetryHandler? = null,
        rewindFileRange: Boolean = false,
    ): Request {
        // Each attempt, retries included, gets its own timeout handler, which is shared by the
        // callback and the returned Request.
        val requestTimeoutHandler = CronetRequestTimeoutHandler(download)
        val request = cronetRequest(download, retryHandler, requestTimeoutHandler, rewindFileRange)
        return Request(download, request, requestTimeoutHandler)
    }
}
