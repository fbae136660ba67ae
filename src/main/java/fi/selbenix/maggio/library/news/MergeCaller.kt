package fi.selbenix.maggio.library.news

import fi.selbenix.common.Log
import fi.selbenix.common.rx.URLDownloadMemoryResponse
import fi.selbenix.common.rx.URLDownloadRequest
import fi.selbenix.common.rx.URLSingleFactory
import fi.selbenix.maggio.library.news.configuration.NewsFeedMergeConfiguration
import io.reactivex.Scheduler
import io.reactivex.Single
import java.net.URL
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit

/**
 * Performs data merges ("Content Augmentation").
 *
 * @param scheduler: The [Scheduler] on which to synchronize.
 *     URL fetches time out on this scheduler and the JS merge is performed there.
 * @param urlSingleFactory: [URLSingleFactory] used to fetch data from the network.
 * @param config: Describes from where to fetch the data and what to do with it.
 * @param makeMerge: A factory closure for creating a [MergeCallerMerge].
 *      In production code, you should use the default provided by MergeCallerMerge.Companion.duktape.
 *      Tests can replace this with a fake object for performing the actual merging.
 */
class MergeCaller(
    private val assetAccess: MergeAssetAccess,
    private val config: NewsFeedMergeConfiguration,
    private val makeMerge: (functionScript: String, utilsScript: String) -> MergeCallerMerge = MergeCallerMerge.Companion::duktape,
    scheduler: Scheduler,
    urlSingleFactory: URLSingleFactory
) {
    private val scheduler: Scheduler
    private val urlSingleFactory: URLSingleFactory

    fun merge(data: String): Single<String> {
        // The function asset is read again on every call. If it is missing, the result fails with
        // AssetNotFound before any URL is fetched.
        val functionScript = assetAccess.data(config.functionAsset)?.toString(Charset.forName("UTF-8"))
        if (functionScript == null) {
            return Single.error(Failure.AssetNotFound(config.functionAsset))
        } else {
            val merge = makeMerge(data, functionScript)
            // Switching to the scheduler after the downloads makes the merge run there, whichever
            // thread delivered the responses.
            return urlsSingle()
                .observeOn(scheduler)
                .flatMap(merge.merge)
        }
    }

    /**
     * Every failure, including a missing asset, a timeout or a bad status, resolves with the
     * unmerged input, so subscribers never receive an error from here.
     */
    fun tryMerge(data: String): Single<String> {
        // In case of failure, just resolve with the unmerged data,
        // log the error but don't propagate it further.
        return Single.defer { merge(data) }
            .doOnError { e -> Log.warn("Error during merge, returning original data: $e") }
            .onErrorReturnItem(data)
    }

    /**
     * Fetches a single URL, or times out.
     */
    fun urlSingle(url: URL): Single<String> =
        urlSingleFactory
            .makeMemorySingle(
                URLDownloadRequest(
                    url = url,
                    timeIntervalMs = 1000 * config.timeout
                )
            )
            .onErrorResumeNext { e -> Single.error(Failure.NetworkError(e)) }
            .timeout(config.timeout.toLong(), TimeUnit.SECONDS, scheduler, Single.error(Failure.TimedOut(url)))
            .flatMap { response: URLDownloadMemoryResponse ->
                if (response.statusCode !in 200..399) {
                    // Redirect codes (3xx) are accepted along with 2xx. Any other status fails
                    // with the status that was received.
                    return@flatMap Single.error(Failure.MergeUrlBadStatus(url, response.statusCode))
                }
                // A null body here fails as MergeDataBadFormat instead of passing an empty string
                // on to the merge.
                val data = response.bytes.asOptionalUTF8()
                if (data == null) {
                    return@flatMap Single.error(Failure.MergeDataBadFormat(url))
                }
                return@flatMap Single.just(data)
            }

    /**
     * Fetches data from all defined URLs.
     * If any of the URLs returns an error, rethrow the same error.
     */
    fun urlsSingle(): Single<List<String>> =
        Single.zip(
            config.urls.map { url -> urlSingle(url) },
            { objects -> objects.mapNotNull { it as? String } }
        )

    /**
     * TimedOut is raised when a fetch runs past config.timeout seconds on the scheduler. The
     * request itself gets the same limit in milliseconds, so 5 s becomes 5000 ms.
     */
    sealed class Failure : Exception() {
        data class NetworkError(val error: Throwable) : Failure()
        data class TimedOut(val url: URL) : Failure()
        data class MergeUrlBadStatus(val url: URL, val status: Int) : Failure()
        data class MergeDataBadFormat(val url: URL) : Failure()
        data class JSException(val error: Throwable) : Failure()
        data class AssetNotFound(val name: String) : Failure()
        object MergeFailure : Failure()
    }

    /**
     * The scheduler drives both the fetch timeouts and the merge.
     */
    init {
        this.scheduler = scheduler
        this.urlSingleFactory = urlSingleFactory
    }
}
