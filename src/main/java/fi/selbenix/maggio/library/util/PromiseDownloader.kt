/*
 * Wraps an IUrlDownloadQueue so each queued URLDownload yields a Kovenant promise. queue registers
 * this object as the download's listener and stores a deferred keyed by the download. onCompletion
 * later takes that deferred out of the map and settles it.
 */
package fi.selbenix.maggio.library.util

import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.interfaces.UrlDownloadFactory
import fi.selbenix.common.urldownload.URLDownload
import nl.komponents.kovenant.Deferred
import nl.komponents.kovenant.Promise
import nl.komponents.kovenant.deferred
import java.util.HashMap

class PromiseDownloader(private val downloadQueue: IUrlDownloadQueue) : URLDownload.Listener() {
    private val downloads: HashMap<URLDownload, Deferred<URLDownload, Exception>> = HashMap()

    private fun promiseForDownload(download: URLDownload): Deferred<URLDownload, Exception>? {
        // Removing the entry means each deferred is settled at most once, and completions for
        // downloads not in the map are ignored.
        val promise = downloads[download] ?: return null
        downloads.remove(download)
        return promise
    }

    override fun onCompletion(download: URLDownload, isSuccess: Boolean, exception: Exception?) {
        promiseForDownload(download)?.let {
            if (isSuccess) {
                it.resolve(download)
            } else {
                it.reject(exception ?: Exception("Error downloading article"))
            }
        }
    }

    fun queue(download: URLDownload, executeBefore: Boolean = false): Promise<URLDownload, Exception> {
        download.setListener(this)
        val deferred = deferred<URLDownload, Exception>()
        // The deferred is stored before queueing, so a completion that arrives early still finds
        // it. Queueing the same download again replaces the earlier deferred.
        downloads[download] = deferred
        downloadQueue.queueDownload(download, executeBefore)
        return deferred.promise
    }

    val urlDownloadFactory: UrlDownloadFactory = downloadQueue.urlDownloadFactory
}
