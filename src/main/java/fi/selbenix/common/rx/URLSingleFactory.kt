/*
 * Builds one DownloadSingleFunction for the queue and sends every request through it, so all
 * Singles from one factory share that queue.
 */
package fi.selbenix.common.rx

import fi.selbenix.common.interfaces.IUrlDownloadQueue
import io.reactivex.Single

/**
 * Makes Singles that download a request through the queue when subscribed.
 */
class URLSingleFactory(queue: IUrlDownloadQueue) {
    private val downloadFunction = DownloadSingleFunction(queue)

    fun makeMemorySingle(request: URLDownloadRequest): Single<URLDownloadMemoryResponse> = downloadFunction(request)
}
