/*
 * Turns each beacon string into a URL, skips invalid ones after a warning, and queues one
 * in-memory download per valid URL through the shared queue; nothing waits for the result.
 */
package fi.selbenix.common.networking

import fi.selbenix.common.Log
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.urldownload.URLDownload
import java.net.URL

/**
 * Requests each impression beacon URL once, as an ad or content view is counted; replies are
 * only logged.
 */
class ImpressionBeaconPoster(private val downloadQueue: IUrlDownloadQueue) {
    /**
     * An empty list does nothing, and a URL listed twice is requested twice.
     */
    fun postToBeacons(beacons: List<String>) {
        for (beacon in beacons) {
            // The run block logs and then yields null, so the second elvis reaches continue; one
            // bad entry never stops the rest of the loop.
            val url = URLDownload.getUrlFromString(beacon) ?: run {
                Log.warn("Invalid impression beacon URL: $beacon")
                null
            } ?: continue
            postToBeacon(url)
        }
    }

    private fun postToBeacon(url: URL) {
        val download = downloadQueue.urlDownloadFactory.downloadToMemory(url)
        // The listener only writes a debug line with the status and any exception, so failures are
        // neither retried nor reported here.
        download.listener = object : URLDownload.Listener() {
            override fun onCompletion(download: URLDownload, success: Boolean, exception: Exception?) {
                Log.debug { "Impression beacon ${download.url}: ${download.httpStatusCode} ${exception ?: ""}" }
            }
        }
        downloadQueue.queueDownload(download)
    }
}
