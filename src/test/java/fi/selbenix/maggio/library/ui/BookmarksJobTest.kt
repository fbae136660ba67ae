package fi.selbenix.maggio.library.ui

import androidx.fragment.app.FragmentManager
import fi.selbenix.editions.internal.catalog.IssueCatalogHolder
import fi.selbenix.maggio.library.AppState
import fi.selbenix.maggio.library.MaggioStandalone
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.bookmarks.BookmarksProviderHolder
import fi.selbenix.maggio.library.login.ui.LoginActivity
import fi.selbenix.maggio.reader.IssueReaderActivity
import org.junit.After
import org.junit.Assert.assertEquals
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
 * reader, and a selected one is removed on the bookmarks server.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class BookmarksJobTest {
    private val server = LocalServer.start()

    @After
    fun stopServer() = server.stop()

    @Test
    fun bookmarksAreListedOpenedAndDeleted() {
        val app = Device.startApp()
        assertTrue(Device.idleUntil { MaggioStandalone.state == AppState.OK })
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.performAuthenticationRequest("reader@example.com", "secret")
        assertTrue(Device.idleUntil { UserProfile.newInstance(app)!!.isAuthenticated })
        val library = Robolectric.buildActivity(LibraryActivity::class.java).setup().get()
        assertTrue(Device.idleUntil { IssueCatalogHolder.issueCatalog?.allIssues()?.size == 2 })
        library.goToTab("_bookmarks_")
        assertTrue(Device.idleUntil { BookmarksProviderHolder.bookmarksProvider()?.lastBookmarks?.size == 2 && bookmarks(library.supportFragmentManager)?.viewContainsItems() == true })
        val tab = bookmarks(library.supportFragmentManager)!!
        val bookmark = BookmarksProviderHolder.bookmarksProvider()!!.lastBookmarks!![0]

        tab.onBookmarkClicked(bookmark, 0)
        assertTrue(Device.idleUntil { shadowOf(library).peekNextStartedActivity() != null })
        val intent = shadowOf(library).nextStartedActivity
        assertEquals(IssueReaderActivity::class.java.name, intent.component!!.className)
        val reader = Robolectric.buildActivity(IssueReaderActivity::class.java, intent).setup().get()
        assertTrue(Device.idleUntil { reader.currentPageIndex == bookmark.pageNumber - 1 })

        tab.onItemDeletionModeActivated()
        tab.onBookmarkClicked(bookmark, 0)
        tab.onDeleteButton()
        assertTrue(Device.idleUntil {
            server.posts.any { it.path == "/bookmarks/list.json" && "\"remove\"" in it.body && bookmark.issueUuid in it.body }
        })
    }

    private fun bookmarks(manager: FragmentManager): BookmarksFragment? =
        manager.fragments.firstNotNullOfOrNull { (it as? BookmarksFragment)?.takeIf { f -> f.isResumed } ?: bookmarks(it.childFragmentManager) }
}
