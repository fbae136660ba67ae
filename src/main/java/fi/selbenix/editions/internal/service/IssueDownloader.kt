/*
 * Runs one download per issue UUID. download looks the issue up in the catalog, creates its
 * directory and starts a manifest download through the Fetch holder, then keeps the running
 * Download in a map keyed by the UUID. The delegate's end callbacks run through UiThreadExecutor
 * and remove the map entry before they report. cancelDownload and deleteIssue also remove the
 * entry first. Each step goes out as a local broadcast with the UUID as a string extra. configure
 * must run before any other call.
 */
package fi.selbenix.editions.internal.service

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import fi.selbenix.common.Helpers
import fi.selbenix.common.Log
import fi.selbenix.common.StorageOption
import fi.selbenix.common.UiThreadExecutor
import fi.selbenix.editions.internal.catalog.IssueCatalog
import fi.selbenix.editions.internal.catalog.MaggioIssue
import fi.selbenix.editions.internal.util.DataStorage
import fi.selbenix.maggio.library.util.FetchHolder
import fi.selbenix.maggio.reader.IssueReaderActivity
import fi.selbenix.richiefetch.download.Download
import java.io.File
import java.util.UUID

/**
 * Downloads issues of the catalog through the app's Fetch: the issue's manifest, then the files it
 * lists, into the issue's directory. Progress goes out as local broadcasts; the caller's callbacks
 * hear of the end and get the intent that opens the issue in the reader.
 */
object IssueDownloader {
    interface DownloadCallbacks : IssueDownloadCallbacks

    private const val ACTION_PREFIX = "fi.selbenix.maggio.library.intent.action."
    private const val EXTRA_UUID = "fi.selbenix.maggio.library.intent.extra.UUID"
    private const val EXTRA_PROGRESS = "fi.selbenix.maggio.library.intent.extra.PROGRESS"
    private const val EXTRA_MESSAGE = "fi.selbenix.maggio.library.intent.extra.MESSAGE"

    private lateinit var context: Context
    private lateinit var catalog: IssueCatalog
    private lateinit var storageLocationProvider: () -> StorageOption
    /**
     * Holds only downloads still running. isIssueDownloading reads it, and every end, cancel or
     * delete removes the entry.
     */
    private val downloads = HashMap<UUID, Download>()

    fun configure(context: Context, catalog: IssueCatalog, storageLocationProvider: () -> StorageOption) {
        this.context = context.applicationContext ?: context
        this.catalog = catalog
        this.storageLocationProvider = storageLocationProvider
    }

    fun isIssueDownloading(uuid: UUID): Boolean = downloads.containsKey(uuid)

    /**
     * An issue already on disk is ready at once. Otherwise its download starts and the callbacks
     * are called when it ends.
     */
    fun download(uuid: UUID, callbacks: DownloadCallbacks) {
        val issue = catalog.issue(uuid)
        val manifestUrl = issue?.manifestUrl
        val issueDir = issue?.issueDir
        // The on-disk check comes first, so an issue already downloaded opens even when it has no
        // manifest url.
        if (issue != null && issue.isOnDisk) {
            issueReady(issue, callbacks)
            return
        }
        // A missing issue, manifest url or directory, or a directory that cannot be created, fails
        // before any start broadcast is sent.
        if (manifestUrl == null || issueDir == null || !(issueDir.isDirectory || issueDir.mkdirs())) {
            fail(uuid, callbacks, IllegalStateException("issue $uuid cannot be downloaded"))
            return
        }
        broadcast("DOWNLOAD_STARTING", uuid)
        val delegate = object : Download.DownloadDelegate {
            override fun onDownloadSuccess(download: Download) = UiThreadExecutor.execute {
                downloads.remove(uuid)
                // The marker named by MaggioIssue.DOWNLOADED_MARKER is created in the issue
                // directory before the catalog is notified and before the ready callbacks run.
                File(issueDir, MaggioIssue.DOWNLOADED_MARKER).createNewFile()
                broadcast("DOWNLOAD_COMPLETED", uuid)
                catalog.notifyIssuesInformationUpdated()
                issueReady(issue, callbacks)
            }

            override fun onDownloadFail(download: Download, exception: Exception) = UiThreadExecutor.execute {
                // A download canceled on purpose has already been reported by cancelDownload.
                if (downloads.remove(uuid) != null) fail(uuid, callbacks, exception)
            }

            override fun onDownloadProgress(download: Download, totalDownloaded: Long, totalExpected: Long) {
                // The percent is integer division of the bytes so far. For example, 512 of 2048
                // gives 25. An unknown total of 0 gives 0 instead of dividing by zero.
                val percent = if (totalExpected > 0) (totalDownloaded * 100 / totalExpected).toInt() else 0
                UiThreadExecutor.execute {
                    broadcast("DOWNLOAD_PROGRESS_CHANGE", uuid) { putExtra(EXTRA_PROGRESS, percent) }
                }
            }

            override fun onFileDownloadedToRelativePath(download: Download, fileRelativePath: String) {}
        }
        // The manifest is saved beside the issue directory, as the directory's name plus .manifest
        // in its parent. The listed files go into the directory itself.
        val download = FetchHolder.fetch?.startDownloadingManifest(manifestUrl, manifestFile(issueDir).path, issueDir.path, delegate)
        // If no Fetch is configured or no download comes back, a failure is reported. The map gets
        // an entry only when a download actually started.
        if (download == null) {
            fail(uuid, callbacks, IllegalStateException("could not start the download of $manifestUrl"))
        } else {
            downloads[uuid] = download
        }
    }

    /** Stops a running download; its files are deleted only when asked. */
    fun cancelDownload(uuid: UUID, deleteFiles: Boolean) {
        // The entry is removed before cancelling, so the failure callback that follows finds
        // nothing. The caller's callbacks are not called for a cancel; only receivers of the PAUSE
        // broadcast hear of it.
        downloads.remove(uuid)?.cancel()
        broadcast("PAUSE", uuid)
        if (deleteFiles) deleteIssue(uuid)
    }

    fun deleteIssue(uuid: UUID) {
        downloads.remove(uuid)?.cancel()
        // The directory is found from the storage location and the UUID string. With no storage
        // available, nothing is deleted and the catalog is not told.
        val issueDir = DataStorage.issueDir(context, storageLocationProvider(), uuid.toString()) ?: return
        Helpers.deleteDirectory(issueDir)
        // The manifest lives beside the directory, so it is deleted separately.
        manifestFile(issueDir).delete()
        catalog.notifyIssuesInformationUpdated()
    }

    fun deleteAllIssues() {
        // The keys are copied first, because cancelDownload removes entries from the map being
        // walked.
        downloads.keys.toList().forEach { cancelDownload(it, false) }
        // Every entry of the issues directory goes to deleteDirectory. The catalog is notified
        // once at the end, not once per issue.
        DataStorage.issuesCacheDir(context, storageLocationProvider())?.listFiles()?.forEach { Helpers.deleteDirectory(it) }
        catalog.notifyIssuesInformationUpdated()
    }

    private fun manifestFile(issueDir: File) = File(issueDir.parentFile, issueDir.name + ".manifest")

    private fun issueReady(issue: MaggioIssue, callbacks: DownloadCallbacks) {
        broadcast("ISSUE_READY", issue.uuid)
        // The finished callback with true always comes before the ready callback, both for an
        // issue already on disk and for one just downloaded.
        callbacks.onDownloadProcessFinished(issue.uuid, true, null)
        callbacks.onIssueReady(issue.uuid, IssueReaderActivity.intent(context, issue.guid, issue.issueDir!!))
    }

    private fun fail(uuid: UUID, callbacks: DownloadCallbacks, error: Throwable) {
        Log.warn("issue download failed", error)
        // Receivers get the error's message, which may be null.
        broadcast("ISSUE_OPEN_FAILED", uuid) { putExtra(EXTRA_MESSAGE, error.message) }
        callbacks.onDownloadProcessFinished(uuid, false, error)
    }

    private fun broadcast(action: String, uuid: UUID, extras: Intent.() -> Unit = {}) {
        // The action is the prefix plus the step name, such as the prefix followed by
        // DOWNLOAD_PROGRESS_CHANGE. The extras block runs on the intent after the UUID has been
        // put in.
        val intent = Intent(ACTION_PREFIX + action).putExtra(EXTRA_UUID, uuid.toString()).apply(extras)
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }
}
