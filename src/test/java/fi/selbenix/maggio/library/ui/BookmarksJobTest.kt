/*
 * Walks a signed-in user through the bookmarks tab and the issue reader against the local stub
 * server, using the bookmarks provider's cached list and the server's recorded posts as checks.
 * Control passes from the login activity to the library, then from a tab click to the reader
 * started through the library's shadow. It then comes back to the same tab instance, which is kept
 * and reused after the reader changes the bookmarks. The two helpers search the view tree and the
 * fragment tree depth first.
 */
package fi.selbenix.maggio.library.ui

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.ctinsider.newsapp.R
import fi.selbenix.editions.internal.catalog.IssueCatalogHolder
import fi.selbenix.maggio.library.AppState
import fi.selbenix.maggio.library.MaggioStandalone
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.bookmarks.Bookmark
import fi.selbenix.maggio.library.bookmarks.BookmarksProviderHolder
import fi.selbenix.maggio.library.login.ui.LoginActivity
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
 * A signed-in user's bookmarks are listed in the bookmarks tab; one opens its issue page in the
 * reader, which marks it; a page bookmarked in the reader is listed in the tab, and deleting it
 * there unmarks it in the reader and removes it on the bookmarks server for good.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class BookmarksJobTest {
    private val server = LocalServer.start()

    @After
    fun stopServer() = server.stop()

    @Test
    fun bookmarksAreListedOpenedAddedAndDeleted() {
        val app = Device.startApp()
        assertTrue(Device.idleUntil { MaggioStandalone.state == AppState.OK })
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.performAuthenticationRequest("reader@example.com", "secret")
        // Sign-in completes in the background, so the profile is read again on each poll.
        assertTrue(Device.idleUntil { UserProfile.newInstance(app)!!.isAuthenticated })
        val library = Robolectric.buildActivity(LibraryActivity::class.java).setup().get()
        assertTrue(Device.idleUntil { IssueCatalogHolder.issueCatalog?.allIssues()?.size == 2 })
        library.goToTab("_bookmarks_")
        // This is a function rather than a value, so each call asks the holder again instead of
        // keeping one provider.
        val provider = { BookmarksProviderHolder.bookmarksProvider()!! }
        assertTrue(Device.idleUntil { provider().lastBookmarks?.size == 2 && bookmarks(library.supportFragmentManager)?.viewContainsItems() == true })
        val tab = bookmarks(library.supportFragmentManager)!!
        // These are the two bookmarks in the provider's order, and the later checks compare whole
        // lists against this order.
        val (bookmark, second) = provider().lastBookmarks!!

        tab.onBookmarkClicked(bookmark, 0)
        assertTrue(Device.idleUntil { shadowOf(library).peekNextStartedActivity() != null })
        val intent = shadowOf(library).nextStartedActivity
        assertEquals(IssueReaderActivity::class.java.name, intent.component!!.className)
        val reader = Robolectric.buildActivity(IssueReaderActivity::class.java, intent).setup().get()
        // currentPageIndex counts from zero and pageNumber from one, so a bookmark on page 3 is
        // open at index 2.
        assertTrue(Device.idleUntil { reader.currentPageIndex == bookmark.pageNumber - 1 })
        assertTrue(reader.isCurrentPageBookmarked)

        // Item 0 is page 1, the page of the bookmark expected below.
        pager(reader.window.decorView)!!.currentItem = 0
        reader.toggleBookmark()
        assertTrue(reader.isCurrentPageBookmarked)
        assertTrue(Device.idleUntil { server.posts.any { "\"add\"" in it.body } })
        tab.setUserVisibleHint(true)
        val added = Bookmark("Daily, December 15", bookmark.issueUuid, 1, null)
        // The tab lists the header and three bookmarks.
        assertTrue(Device.idleUntil { tab.requireView().findViewById<RecyclerView>(R.id.m_grid).adapter!!.itemCount == 4 })
        // The page added in the reader comes after the two loaded ones.
        assertEquals(listOf(bookmark, second, added), provider().lastBookmarks)

        tab.onItemDeletionModeActivated()
        // Position 2 selects the added bookmark, third in the provider's list, while deletion mode
        // is on.
        tab.onBookmarkClicked(added, 2)
        tab.onDeleteButton()
        // This is checked without waiting, so the reader's mark must already be cleared when the
        // delete returns.
        assertFalse(reader.isCurrentPageBookmarked)
        // The deleted bookmark's place is no longer selected, so nothing is left to delete.
        assertFalse(tab.requireView().findViewById<Button>(R.id.m_toolbar_delete_items_delete_button).isEnabled)
        assertTrue(Device.idleUntil { server.posts.any { "\"remove\"" in it.body } })
        var reloaded: List<Bookmark>? = null
        // Loads afresh through the provider's callback, so the result reflects the removal rather
        // than the earlier cached list.
        provider().load { reloaded = it }
        assertTrue(Device.idleUntil { reloaded == listOf(bookmark, second) })
    }

    /**
     * Returns the first ViewPager found in a depth-first search from v, or null if the tree has
     * none.
     */
    private fun pager(v: View): ViewPager? =
        v as? ViewPager ?: (v as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { pager(group.getChildAt(it)) } }

    /**
     * Only a resumed BookmarksFragment counts. Any other fragment, a paused BookmarksFragment
     * included, is searched through its child fragments.
     */
    private fun bookmarks(manager: FragmentManager): BookmarksFragment? =
        manager.fragments.firstNotNullOfOrNull { (it as? BookmarksFragment)?.takeIf { f -> f.isResumed } ?: bookmarks(it.childFragmentManager) }
}
