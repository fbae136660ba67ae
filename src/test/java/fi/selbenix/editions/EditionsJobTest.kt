/*
 * Drives the standalone app through a library session against a local stub server under
 * Robolectric, advancing the looper with Device.idleUntil until each expected state shows up. The
 * test reads shared singletons that app start fills in (app state, issue catalog, entitlements
 * provider), so its steps must run in order: start the app, load the catalog, register the sync
 * receiver, get access, then download, open and delete. Helpers walk the view tree and the
 * fragment tree to find the text on screen and the downloads fragment.
 */
package fi.selbenix.editions

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import fi.selbenix.editions.internal.catalog.IssueCatalogHolder
import fi.selbenix.editions.internal.entitlements.IssueAccess
import fi.selbenix.editions.internal.service.SyncBroadcaster
import fi.selbenix.maggio.library.AppState
import fi.selbenix.maggio.library.MaggioStandalone
import fi.selbenix.maggio.library.entitlements.MultiEntitlementsProviderHolder
import fi.selbenix.maggio.library.ui.DownloadedIssuesFragment
import fi.selbenix.maggio.library.ui.LibraryActivity
import fi.selbenix.maggio.reader.IssueReaderActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import stubs.host.Device
import stubs.server.LocalServer

/**
 * The issues list syncs from the server and the products grid lists them; an issue tapped in the library downloads through its
 * manifest, opens in the reader, is listed among the downloaded issues and is deleted there. A
 * sync that the server answers with 304 Not Modified ends as successful.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class EditionsJobTest {
    /**
     * Started when the test object is built, so it is already serving before Device.startApp runs;
     * stopServer shuts it down after the test.
     */
    private val server = LocalServer.start()

    @After
    fun stopServer() = server.stop()

    @Test
    fun issueDownloadsOpensAndIsDeleted() {
        Device.startApp()
        assertTrue(Device.idleUntil { MaggioStandalone.state == AppState.OK })
        val libraryController = Robolectric.buildActivity(LibraryActivity::class.java).setup()
        val library = libraryController.get()
        assertTrue(Device.idleUntil { IssueCatalogHolder.issueCatalog?.allIssues()?.size == 2 })
        // Idles for one second with a condition that is never true, so a sync already under way
        // ends before the receiver exists and only the resumed sync is recorded.
        Device.idleUntil(1_000) { false }
        val syncEnds = mutableListOf<Boolean>()
        LocalBroadcastManager.getInstance(library).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Records only sync ends whose type extra is 300; a missing success extra counts
                // as false.
                if (intent.getIntExtra(SyncBroadcaster.EXTRA_SYNC_TYPE, 0) == 300) syncEnds += intent.getBooleanExtra(SyncBroadcaster.EXTRA_SYNC_SUCCESS, false)
            }
        }, IntentFilter(SyncBroadcaster.ACTION_SYNC_END))
        // Back in the library, the issues list syncs again and the server answers 304 Not Modified.
        libraryController.pause().resume()
        assertTrue(Device.idleUntil { syncEnds.isNotEmpty() })
        // Exactly one recorded end, and a successful one.
        assertEquals(listOf(true), syncEnds)
        // A free issue opens without signing in, once the dist authorization has loaded.
        val issue = IssueCatalogHolder.issueCatalog!!.allIssues().first { it.isAvailableFree }
        // Access is granted asynchronously, so idle until the provider reports HAS_ACCESS.
        assertTrue(Device.idleUntil { MultiEntitlementsProviderHolder.multiEntitlementsProvider.accessToIssue(issue) == IssueAccess.HAS_ACCESS })

        library.goToTab("products")
        // texts collects only shown TextViews, so the issue's label must be visible on the
        // products tab.
        assertTrue(Device.idleUntil { "Daily, December 14" in texts(library.window.decorView) })

        library.onIssueSelected(issue, null, 0)
        // peekNextStartedActivity leaves the intent queued, so nextStartedActivity below can still
        // take it.
        assertTrue(Device.idleUntil { issue.isOnDisk && shadowOf(library).peekNextStartedActivity() != null })
        val reader = Robolectric.buildActivity(IssueReaderActivity::class.java, shadowOf(library).nextStartedActivity).setup().get()
        assertTrue(Device.idleUntil { reader.currentPageIndex == 0 })

        library.goToTab("_downloads_")
        // downloads returns null until a downloads fragment is resumed, so the check compares with
        // true.
        assertTrue(Device.idleUntil { downloads(library)?.viewContainsItems() == true })
        val downloads = downloads(library)!!
        downloads.onItemDeletionModeActivated()
        downloads.onSelectButton()
        downloads.onDeleteButton()
        // Nothing idles before these asserts, so the deletion must take effect by the time
        // onDeleteButton returns.
        assertFalse(issue.isOnDisk)
        assertFalse(downloads.viewContainsItems())
    }

    /**
     * Recurses through view groups; hidden TextViews and views of any other kind add nothing.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> if (v.isShown) listOf(v.text.toString()) else emptyList()
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Gives the first resumed DownloadedIssuesFragment anywhere in the fragment tree, or null.
     */
    private fun downloads(activity: FragmentActivity) =
        fragments(activity.supportFragmentManager).filterIsInstance<DownloadedIssuesFragment>().firstOrNull { it.isResumed }

    /**
     * Depth first, with each fragment listed before its child fragments.
     */
    private fun fragments(manager: FragmentManager): List<Fragment> =
        manager.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }
}
