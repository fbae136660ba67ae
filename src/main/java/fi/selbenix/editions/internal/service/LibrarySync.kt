/*
 * Runs one issues sync at a time on request: syncIssues checks the enable flags, announces the
 * start on the main executor, then either asks the editions list provider to update or sends an
 * anonymous issues request through the distribution service. Results of the anonymous request are
 * handed to the background executor and processed by onSyncIssuesRequestCompleted, which saves a
 * 200 body to the issues file and then reparses it on the main executor. Every path ends in
 * broadcastOnSyncFinished, with true only for a 304. In-flight anonymous requests are tracked in
 * currentRequests so cancelUpdates can stop them.
 */
package fi.selbenix.editions.internal.service

import android.content.Context
import fi.selbenix.common.Helpers
import fi.selbenix.common.Log
import fi.selbenix.common.StorageOption
import fi.selbenix.common.UiThreadExecutor
import fi.selbenix.common.interfaces.Cancelable
import fi.selbenix.common.rx.error
import fi.selbenix.common.rx.success
import fi.selbenix.common.urldownload.URLDownload
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.editions.internal.catalog.IssueCatalog
import fi.selbenix.editions.internal.io.DistributionServiceHelper
import fi.selbenix.editions.internal.model.IssuesEtagStore
import fi.selbenix.editions.internal.provider.DistributionServiceProvider
import fi.selbenix.editions.internal.provider.EditionsListProvider
import fi.selbenix.editions.internal.util.DataStorage
import java.net.HttpURLConnection
import java.util.Date
import java.util.HashSet
import java.util.concurrent.Executor

public class LibrarySync(
    private val context: Context,
    private val distributionServiceProvider: DistributionServiceProvider,
    internal val backgroundExecutor: Executor,
    internal val issueCatalog: IssueCatalog,
    internal val syncBroadcaster: SyncBroadcaster,
    private val isMaggioEnabledProvider: () -> Boolean,
    private val canSyncIssuesProvider: () -> Boolean,
    internal val issuesEtagStore: IssuesEtagStore,
    private val storageLocationProvider: () -> StorageOption,
    internal val errorReporter: ((String, Throwable?) -> Unit)?,
    private val editionsListProviderFactory: () -> EditionsListProvider?,
    internal val onIssuesUpdatedCallback: ((String, Boolean) -> Unit)? = null,
) {
    /**
     * Broadcasts and issue catalog updates are all posted here, so they run on the UI thread
     * whichever thread finishes the request.
     */
    internal val mainExecutor = UiThreadExecutor
    /**
     * Holds the cancelables of anonymous requests that are in flight: added when a request starts,
     * removed when its callback fires, emptied by cancelUpdates.
     */
    private val currentRequests = HashSet<Cancelable>()

    /**
     * Created lazily in syncIssues; if the factory returns null it stays null and the factory is
     * asked again on the next sync.
     */
    private var editionsListProvider: EditionsListProvider? = null

    /**
     * Safe to call from the background executor, since the end broadcast is posted to the main
     * executor.
     */
    internal fun broadcastOnSyncFinished(updatedIssues: Boolean) {
        mainExecutor.execute { syncBroadcaster.broadcastEndSync(300, updatedIssues) }
    }

    /**
     * Synchronized because completions arrive on the background executor, which may run several at
     * once; this keeps the etag and file writes of two responses from interleaving.
     */
    @Synchronized
    internal fun onSyncIssuesRequestCompleted(
        request: URLDownload,
        wasSuccessful: Boolean,
        error: Exception?,
    ) {
        if (!wasSuccessful) {
            Log.warn("sync issues finished with error", error)
            broadcastOnSyncFinished(false)
            return
        }

        val statusCode = request.getHttpStatusCode()
        val data = request.getDownloadedBytes()

        // An empty body is expected only for a 304, which goes on below. For any other status the
        // stored etag is cleared, so the next request cannot be answered with 304 while no usable
        // issues file exists.
        if (data.isEmpty()) {
            if (statusCode != 304) {
                errorReporter?.invoke(
                    "sync issues request finished with no data, but status was not 304 - " +
                            "status: $statusCode, we'll clear the etag", null
                )
                issuesEtagStore.setEtag(null)
                broadcastOnSyncFinished(false)
                return
            }
        }

        try {
            val etag: String? = issuesEtagStore.getEtag()
            // Read before the status switch so that the timestamp write after it uses the same
            // preferences object.
            val sharedPreferences = AndroidVersionUtils.legacyPreferences(context)
            Log.debug("status is: $statusCode")

            when (statusCode) {
                HttpURLConnection.HTTP_OK -> {
                    val file =
                        DataStorage.issuesJsonFile(context, storageLocationProvider.invoke())
                    if (file != null) {
                        if (Helpers.saveBytesToDisk(file, data)) {
                            // The parse is posted, so it runs after this method returns and after
                            // the timestamp below has been written; its failures are caught here
                            // and not by the outer catch.
                            mainExecutor.execute {
                                try {
                                    issueCatalog.updateIssues(ParseIssuesCallback(this, request))
                                } catch (updateException: Exception) {
                                    errorReporter?.invoke(
                                        "unexpected error while parsing issues",
                                        updateException
                                    )
                                    // Clearing the etag makes the next sync download the full body
                                    // instead of getting a 304 for a file that failed to parse.
                                    issuesEtagStore.setEtag(null)
                                    broadcastOnSyncFinished(false)
                                }
                            }
                        } else {
                            broadcastOnSyncFinished(false)
                        }
                    } else {
                        errorReporter?.invoke(
                            "unexpected error saving issues metadata file",
                            null
                        )
                        broadcastOnSyncFinished(false)
                    }
                }

                // A 304 needs no parsing because the file saved on an earlier 200 is kept; it is
                // reported as updated (true).
                HttpURLConnection.HTTP_NOT_MODIFIED -> {
                    Log.debug("not modified, etag: $etag")
                    broadcastOnSyncFinished(true)
                }

                else -> {
                    errorReporter?.invoke("unexpected code from issues: $statusCode", null)
                    broadcastOnSyncFinished(false)
                }
            }

            if (statusCode == HttpURLConnection.HTTP_OK ||
                statusCode == HttpURLConnection.HTTP_NOT_MODIFIED
            ) {
                val date = Date()
                sharedPreferences.edit()
                    .putLong(KEY_LAST_SYNC_TIMESTAMP, date.time)
                    .apply()
            }
        } catch (e: Exception) {
            // Catches exceptions thrown on this thread while saving or switching on the status,
            // and reports the request's status and the expected and received lengths to help tell
            // truncated downloads apart.
            errorReporter?.invoke(
                "unexpected error while loading issues, " +
                        "http status: ${request.getHttpStatusCode()}, " +
                        "expected content length: ${request.getExpectedTotalContentLength()}, " +
                        "downloaded content length: ${request.getReceivedResponseLength()}", e
            )

            broadcastOnSyncFinished(false)
        }
    }

    /**
     * Only anonymous requests are cancelled; an editions list provider update is not tracked here.
     * A cancelled request whose callback still runs ends the sync with false.
     */
    public fun cancelUpdates() {
        for (cancelable in currentRequests) {
            cancelable.cancel()
        }
        currentRequests.clear()
    }

    public fun syncIssues() {
        val canSyncIssues = canSyncIssuesProvider()

        if (!canSyncIssues) {
            Log.warn("no appconfig present, not synchronizing issues")
            return
        }

        if (!isMaggioEnabledProvider()) {
            return
        }

        if (editionsListProvider == null) {
            editionsListProvider = editionsListProviderFactory()
        }

        mainExecutor.execute { syncBroadcaster.broadcastStartSync(300) }

        // Without an editions list provider, fall back to the anonymous issues request
        editionsListProvider?.update()?.success {
            mainExecutor.execute {
                issueCatalog.updateIssues(ReloadIssuesCallback(this))
            }
        }?.error {
            Log.error("Error getting issues $it")
            broadcastOnSyncFinished(false)
        } ?: run {
            val callback = object : DistributionServiceHelper.DistributionServiceCallback {
                override fun onRequestFinished(
                    request: URLDownload,
                    wasSuccessful: Boolean,
                    error: Exception?,
                ) {
                    // Removed before the cancel check so that cancelled and finished requests both
                    // leave the set.
                    currentRequests.remove(request)
                    if (request.isCanceled()) {
                        mainExecutor.execute { syncBroadcaster.broadcastEndSync(300, false) }
                        return
                    }

                    // Handing off to the background executor keeps the file save and status
                    // handling off the thread that delivered the callback.
                    backgroundExecutor.execute {
                        onSyncIssuesRequestCompleted(request, wasSuccessful, error)
                    }
                }
            }

            val contentService = distributionServiceProvider.newContentService()
            val cancelable = contentService.performGetIssuesAnonymousRequest(callback)
            currentRequests.add(cancelable)
        }
    }

    companion object {
        private const val KEY_LAST_SYNC_TIMESTAMP = "LibrarySync.lastSyncTimestamp"
    }
}
