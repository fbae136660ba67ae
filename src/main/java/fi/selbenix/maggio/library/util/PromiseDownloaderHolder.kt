/*
 * Holds a single PromiseDownloader built on the given download queue.
 */
package fi.selbenix.maggio.library.util

import fi.selbenix.common.interfaces.IUrlDownloadQueue

/**
 * The app's one PromiseDownloader (remote articles); configure() runs at start.
 */
object PromiseDownloaderHolder {
    private var promiseDownloader: PromiseDownloader? = null

    fun configure(downloadQueue: IUrlDownloadQueue) {
        // Each call replaces the previous downloader.
        promiseDownloader = PromiseDownloader(downloadQueue)
    }

    /**
     * Throws IllegalStateException when called before configure().
     */
    fun promiseDownloader(): PromiseDownloader =
        promiseDownloader ?: throw IllegalStateException("PromiseDownloaderHolder is not configured")
}
