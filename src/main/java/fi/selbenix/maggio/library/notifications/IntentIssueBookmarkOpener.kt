/*
 * Drives a bookmark deep link through three asynchronous stages: openIssueFromIntent stores the
 * guid and page, a sync end broadcast then starts a SingleIssueLoader, and the loaded issue's
 * download reports back through the downloader callbacks. The fields issueBookmark and issue carry
 * state between these callbacks, so openIssueFromIntent must run first. Every ending path (no
 * match, no access, a finished or failed download, or a ready issue) calls cleanAndClose, which
 * detaches the loader listener and unregisters the sync receiver.
 */
package fi.selbenix.maggio.library.notifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import fi.selbenix.common.Log
import fi.selbenix.editions.internal.catalog.CatalogEntry
import fi.selbenix.editions.internal.entitlements.IssueAccess
import fi.selbenix.editions.internal.service.IssueDownloader
import fi.selbenix.maggio.library.AppStateExecutor
import fi.selbenix.maggio.library.entitlements.MultiEntitlementsProviderHolder
import fi.selbenix.maggio.library.entitlements.NoDownloadEntitlementsProcessor
import fi.selbenix.maggio.library.loader.IssueLoader
import fi.selbenix.maggio.library.loader.SingleIssueLoader
import fi.selbenix.maggio.library.service.AppConfigUpdater
import fi.selbenix.maggio.library.service.AppConfigUpdaterHolder
import java.util.UUID

/**
 * Takes care of opening a bookmarked issue from the intent extras.
 *
 * First we start the app config sync.
 *
 * When sync is done we load the matching issue.
 *
 * If the user has access to the issue, it is downloaded and
 * then opened at the bookmarked page.
 */
class IntentIssueBookmarkOpener(
    private val context: Context,
    private val openIssue: (CatalogEntry, Int) -> Unit,
    private val displayIssue: (CatalogEntry) -> Unit
): IssueLoader.IssueLoaderListener, IssueDownloader.DownloadCallbacks {

    /**
     * The page number falls back to 1 when the intent has no page extra.
     */
    data class IssueBookmark(
        val guid: UUID,
        val pageNumber: Int
    )

    private val appConfigUpdater: AppConfigUpdater = AppConfigUpdaterHolder.appConfigUpdater()
    private val appStateExecutor: AppStateExecutor = AppStateExecutor()
    private val noDownloadEntitlementsProcessor = NoDownloadEntitlementsProcessor()

    private var issueLoader: SingleIssueLoader? = null
    private var syncLocalBroadcastManager: LocalBroadcastManager? = null
    private var syncBroadcastReceiver: BroadcastReceiver? = null

    private var issue: CatalogEntry? = null
    private var issueBookmark: IssueBookmark? = null

    /**
     * Both extras are required, and a missing extras bundle gives false. So a guid without a page
     * is rejected here, even though openIssueFromIntent accepts it.
     */
    fun checkIssueBookmarkFromIntent(intent: Intent): Boolean? {
        val extras = intent.extras ?: return false
        return extras.getString("issue-guid") != null &&
            extras.getString("issue-page") != null
    }

    fun openIssueFromIntent(intent: Intent) {
        val extras = intent.extras ?: return
        val issueGuid = extras.getString("issue-guid") ?: return
        val issuePageString = extras.getString("issue-page")
        // The page text is parsed as an integer, so "12" gives page 12. A missing page opens the
        // first page.
        val issuePage = if (issuePageString != null) {
            issuePageString.toInt()
        } else {
            1
        }

        // UUID.fromString throws IllegalArgumentException for a guid that is not in UUID form.
        val issueId = UUID.fromString(issueGuid)
        issueBookmark = IssueBookmark(
            issueId,
            issuePage
        )

        appStateExecutor.execute {
            startSync()
        }
    }

    /**
     * Listens for the end of the sync and then loads
     * the bookmarked issue.
     */
    private fun configureSyncListener() {
        val broadCastReceiver = object: BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val syncType = intent.getIntExtra("fi.selbenix.maggio.library.intent.extra.SYNC_TYPE", 0)
                // Only sync type 300 starts the issue load. Any other type, including the default
                // 0 when the extra is absent, is ignored and leaves the receiver registered.
                when (syncType) {
                    300 -> {
                        // The loader queries by the bookmarked guid as a string, and its results
                        // arrive in onIssuesLoaded.
                        val loader = SingleIssueLoader(issueBookmark?.guid.toString())
                        loader.setListener(this@IntentIssueBookmarkOpener)
                        loader.refresh()
                        // The loader is kept so that closeIssueLoader can later detach this object
                        // as its listener.
                        issueLoader = loader
                    }
                }
            }
        }

        syncLocalBroadcastManager = LocalBroadcastManager.getInstance(context).apply {
            registerReceiver(
                broadCastReceiver,
                IntentFilter("fi.selbenix.maggio.library.intent.action.SYNC_END")
            )
        }

        // The receiver is stored so that cleanAndClose can unregister the same instance.
        syncBroadcastReceiver = broadCastReceiver
    }

    /**
     * Starts the app config sync.
     *
     * Following events are then required - here implemented as callbacks:
     *
     * - [IssueDownloader.DownloadCallbacks]
     * - [IssueLoader.IssueLoaderListener]
     *
     */
    private fun startSync() {
        // The receiver is registered before the sync starts, so an end broadcast sent quickly is
        // not missed.
        configureSyncListener()
        appConfigUpdater.syncAppConfig()
    }

    /**
     * Failures are only logged; either way, the flow ends here.
     */
    override fun onDownloadProcessFinished(uuid: UUID, success: Boolean, error: Throwable?) {
        if (!success) {
            Log.error(error)
        }
        cleanAndClose()
    }

    override fun onIssueDownloadFailedWithNoEntitlements(uuid: UUID) {
        // The issue stored in onIssuesLoaded is passed to the no-access processor before the flow
        // ends.
        noDownloadEntitlementsProcessor.processIssueWithNoAccessToDownload(issue)
        cleanAndClose()
    }

    override fun onIssueReady(issueId: UUID, intent: Intent?) {
        val issue = issue
        if (issue != null) {
            // Opens the issue at the bookmarked page, or at page 1 when no bookmark is stored.
            openIssue(issue, issueBookmark?.pageNumber ?: 1)
        }

        cleanAndClose()
    }

    override fun onIssuesLoaded(loader: IssueLoader, issues: List<CatalogEntry>) {
        if (issues.isEmpty()) {
            /***
             * No matching issue found
             */
            cleanAndClose()
            return
        }

        // Only the first result is used, even when several issues match.
        val matchingIssue = issues[0]

        // The issue is displayed before the entitlement check, so it is shown even when the user
        // lacks access.
        displayIssue(matchingIssue)

        /**
         * First we need to verify that the user has approved entitlements for the content.
         */
        val entitlementsProvider = MultiEntitlementsProviderHolder.multiEntitlementsProvider
        val entitlement = entitlementsProvider.accessToIssue(matchingIssue)
        // Any access value other than HAS_ACCESS ends the flow without downloading.
        if (entitlement != IssueAccess.HAS_ACCESS) {
            cleanAndClose()
            return
        }

        val issueId = matchingIssue.uuid

        IssueDownloader.download(issueId, this)

        /**
         * This has to be stored to stateful fields of the object in order to persist it
         * for upcoming callbacks.
         */
        this.issue = matchingIssue

        // Only the loader listener is detached here. The sync receiver stays registered until a
        // download callback calls cleanAndClose.
        closeIssueLoader()
    }

    private fun closeIssueLoader() {
        // The loader object is kept; only its listener is cleared.
        issueLoader?.setListener(null)
    }

    private fun cleanAndClose() {
        closeIssueLoader()
        // A local copy lets the null check and the unregister call use the same value.
        val broadCastReceiver = syncBroadcastReceiver
        if (broadCastReceiver != null) {
            syncLocalBroadcastManager?.unregisterReceiver(broadCastReceiver)
        }
    }

}
