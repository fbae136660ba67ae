/*
 * Each request goes through load, and the cache file is named by the SHA-256 of the URL.
 * Cache-only or offline requests are served from that file or fail with an IOException. Otherwise
 * Cronet fetches the image, and a 2xx body is saved to the cache before it is returned. A non-2xx
 * status returns the cached copy, as 200, when one exists. create builds the engine and makes the
 * cache folder under the app's cache dir.
 */
package fi.selbenix.common

import android.content.Context
import com.squareup.picasso.Downloader
import fi.selbenix.common.networking.NetworkStateProvider
import fi.selbenix.common.urldownload.CronetFactory
import fi.selbenix.common.urldownload.UrlDownloadQueueSettings
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.chromium.net.CronetEngine

/**
 * Picasso's image loader over Cronet, with a disk cache of its own (a file per URL in the named
 * cache folder). Offline, or when Picasso asks for cache only, images come from the disk cache.
 */
class PicassoCronetDownloader private constructor(
    private val engine: CronetEngine,
    private val networkStateProvider: NetworkStateProvider,
    private val cacheDir: File,
) : Downloader {

    override fun load(request: Request): Response {
        val url = request.url.toUrl()
        // Hashing gives a fixed 64-character hex name that is a valid file name for any URL.
        val cacheFile = File(cacheDir, Helpers.sha256Hash(url.toString()))
        if (request.cacheControl.onlyIfCached || !networkStateProvider.isInternetConnectionAvailable()) {
            if (cacheFile.exists()) return response(request, 200, "OK", cacheFile.readBytes())
            throw IOException("Image not in cache while offline: $url")
        }

        val connection = engine.openConnection(url) as HttpURLConnection
        try {
            val status = connection.responseCode
            // Any status outside 200 to 299, e.g. 304 or 404, counts as a failure here.
            if (status !in 200..299) {
                // A failed request falls back to an older copy when there is one.
                if (cacheFile.exists()) return response(request, 200, "OK", cacheFile.readBytes())
                // With no cached copy, the error status goes back with an empty body.
                return response(request, status, connection.responseMessage ?: "", ByteArray(0))
            }
            // The whole body is read into memory before it is cached or returned.
            val bytes = connection.inputStream.use { it.readBytes() }
            // The result of the cache write is ignored, so a failed write still returns the image.
            Helpers.saveBytesToDisk(cacheFile, bytes)
            return response(request, status, connection.responseMessage ?: "", bytes)
        } finally {
            // Runs on every path, including the early returns and thrown exceptions.
            connection.disconnect()
        }
    }

    override fun shutdown() = Unit

    /**
     * Every response is labelled HTTP/1.1, whatever protocol was actually used.
     */
    private fun response(request: Request, code: Int, message: String, bytes: ByteArray): Response =
        Response.Builder()
            .request(request)
            .protocol(Protocol.HTTP_1_1)
            .code(code)
            .message(message)
            .body(bytes.toResponseBody())
            .build()

    companion object {
        @JvmStatic
        @JvmOverloads
        fun create(context: Context, networkStateProvider: NetworkStateProvider, name: String = "picasso-cache"): PicassoCronetDownloader {
            // Certificate pinning follows the download queue's setting.
            val engine = CronetFactory.create(context, UrlDownloadQueueSettings.isCertificatePinningDisabled)
            // The folder is made here so the first cache write has somewhere to go; instances
            // created with the same name share it.
            return PicassoCronetDownloader(engine, networkStateProvider, File(context.cacheDir, name).apply { mkdirs() })
        }
    }
}
