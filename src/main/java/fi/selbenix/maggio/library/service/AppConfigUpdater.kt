/*
 * Runs one app config download at a time and fans its result out to every caller that asked during
 * it. syncAppConfig queues the caller's completion and starts a download only when none is in
 * flight. The download's completion is posted to the main thread, matched against currentDownload
 * and turned into a success flag by finish, which broadcasts the end of the sync, starts the
 * issues sync on success and drains the completion list. cancelUpdates clears currentDownload so
 * the cancelled download's late completion is ignored.
 */
package fi.selbenix.maggio.library.service

import android.content.Context
import android.os.Handler
import android.os.Looper

import com.ctinsider.newsapp.R

import fi.selbenix.common.Log
import fi.selbenix.common.urldownload.URLDownload
import fi.selbenix.common.urldownload.URLDownloadQueue
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.editions.internal.service.LibrarySyncHolder
import fi.selbenix.editions.internal.service.SyncBroadcaster
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.io.AppConfigUpdate

import java.net.URL

/**
 * Downloads the app config from the address in R.string.m_config_app_config_url (a "%1$s" there
 * takes the package name), sending the stored ETag so that an unchanged config comes back as 304,
 * and hands a new one to AppConfigUpdate, which stores it. A successful sync is followed by the
 * issues sync, since the issues list's address comes from the config.
 */
class AppConfigUpdater(
    private val context: Context,
    private val packageName: String,
    private val userProfile: UserProfile,
    private val errorReporter: (String, Throwable?) -> Unit,
    private val syncBroadcaster: SyncBroadcaster,
    private val appConfigUpdate: AppConfigUpdate,
) {
    private val downloadQueue = URLDownloadQueue("AppConfigUpdater", context)
    private val mainHandler = Handler(Looper.getMainLooper())
    private var currentDownload: URLDownload? = null
    /**
     * Completions of callers waiting on the running sync; each is called by the next finish and
     * then dropped.
     */
    private val completions = ArrayList<(Boolean) -> Unit>()

    private val appConfigUrl: String
        get() = context.getString(R.string.m_config_app_config_url, packageName)

    /**
     * A call while a sync runs joins it. completion gets whether a parsed config is stored now,
     * on the main thread.
     */
    @JvmOverloads
    fun syncAppConfig(completion: ((Boolean) -> Unit)? = null) {
        completion?.let { completions += it }
        if (currentDownload != null) {
            return
        }
        val url = try {
            URL(appConfigUrl)
        } catch (e: Exception) {
            errorReporter("Invalid app config URL: $appConfigUrl", e)
            // An invalid address finishes at once as a failure, answering every queued completion.
            finish(false)
            return
        }
        val download = downloadQueue.urlDownloadFactory.downloadToMemory(url)
        // Without a stored config a 304 would leave nothing to keep, so the ETag is sent only
        // with one.
        val etag = AndroidVersionUtils.legacyPreferences(context).getString(UserProfile.WHO_AM_I_ETAG, null)
        if (etag != null && userProfile.hasAppConfig()) {
            download.setRequestHeader("If-None-Match", etag)
        }
        download.setListener(object : URLDownload.Listener() {
            override fun onCompletion(download: URLDownload, success: Boolean, error: Exception?) {
                // Posted to the main thread, where completions are then delivered.
                mainHandler.post { onDownloadCompleted(download, success, error) }
            }
        })
        currentDownload = download
        syncBroadcaster.broadcastStartSync(APP_CONFIG_SYNC_TYPE)
        downloadQueue.queueDownload(download)
    }

    /**
     * Stops a running sync; its callers hear of a failure.
     */
    fun cancelUpdates() {
        val download = currentDownload ?: return
        // Cleared first so the cancelled download's completion, if it still arrives, fails the
        // identity check in onDownloadCompleted.
        currentDownload = null
        downloadQueue.cancelDownload(download)
        finish(false)
    }

    private fun onDownloadCompleted(download: URLDownload, success: Boolean, error: Exception?) {
        // A cancelled download, or one replaced since, reports nothing.
        if (download !== currentDownload) {
            return
        }
        currentDownload = null
        val status = download.httpStatusCode
        when {
            // Not modified: success depends only on whether a config is already stored, e.g. a 304
            // after the stored config was cleaned reports false.
            status == 304 -> {
                Log.debug("App config not modified")
                finish(userProfile.getAppConfig() != null)
            }
            success && status == 200 -> {
                // A missing body becomes an empty string rather than null.
                val json = String(download.downloadedBytes ?: ByteArray(0), Charsets.UTF_8)
                appConfigUpdate.setAppConfig(json, download.etag) { stored ->
                    if (!stored) {
                        errorReporter("Could not store the app config", null)
                    }
                    // Storing alone isn't enough; the config must also read back, so a store
                    // reported as done without a readable config still counts as failure.
                    finish(stored && userProfile.getAppConfig() != null)
                }
            }
            else -> {
                // Any other status, including a 200 reported as unsuccessful, is a failure.
                errorReporter("App config download failed, HTTP status $status", error)
                finish(false)
            }
        }
    }

    private fun finish(success: Boolean) {
        syncBroadcaster.broadcastEndSync(APP_CONFIG_SYNC_TYPE, success)
        if (success) {
            // The issues sync starts before the waiting completions are called.
            LibrarySyncHolder.librarySync().syncIssues()
        }
        // Copied and cleared before calling, so a completion that starts a new sync queues into
        // the fresh list instead of this one.
        val waiting = completions.toList()
        completions.clear()
        waiting.forEach { it(success) }
    }

    companion object {
        /** Sync type of the app config in the sync broadcasts; the issues sync is 300. */
        const val APP_CONFIG_SYNC_TYPE = 100
    }
}
