/*
 * Opens the third tab group and waits for the no-feeds page, then follows the editor callback and
 * saves a feed choice through the page's JavaScript interface. It then builds a local news
 * interactor for the editable feed group directly and checks the merged article titles in order.
 * The news feed factory is captured before the app starts, so the wait can tell when the app has
 * installed its own.
 */
package fi.selbenix.maggio.library.localnews

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.ctinsider.newsapp.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import fi.selbenix.maggio.library.AppState
import fi.selbenix.maggio.library.MaggioStandalone
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.model.TabGroupConfig
import fi.selbenix.maggio.library.news.NewsFeed
import fi.selbenix.maggio.library.news.NewsFeedProviderFactoryHolder
import fi.selbenix.maggio.library.ui.LibraryActivity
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
 * The local news group opens on the asset pack's no-feeds page; in the editor the reader picks
 * the news and sports feeds, and their feeds are merged into one list, newest first.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class LocalNewsJobTest {
    private val server = LocalServer.start()

    @After
    fun stopServer() = server.stop()

    @Test
    fun pickedFeedsMergeIntoOneList() {
        val factory = NewsFeedProviderFactoryHolder.factory
        Device.startApp()
        // Identity comparison: waits until the holder holds a different factory object than it did
        // before start.
        assertTrue(Device.idleUntil { MaggioStandalone.state == AppState.OK && NewsFeedProviderFactoryHolder.factory !== factory })
        val library = Robolectric.buildActivity(LibraryActivity::class.java).setup().get()
        val bar = library.findViewById<BottomNavigationView>(R.id.m_bottom_navigation_bar)
        // The shipped config's third group is the editable local feed.
        assertTrue(Device.idleUntil { bar.findViewById<View>(2) != null })
        bar.findViewById<View>(2).performClick()

        // Pages are matched by the HTML passed to loadDataWithBaseURL, and only shown web views
        // count.
        assertTrue(Device.idleUntil { page(library, "No local feeds chosen yet") != null })
        val web = page(library, "No local feeds chosen yet")!!
        assertEquals(listOf("Local", "Edit"), listOf(R.id.m_local_news_title, R.id.m_local_news_edit_button).map { library.findViewById<TextView>(it).text.toString() })
        // Calls the web view client directly with the editor callback URL, as loading that link
        // from the page would.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "maggio-callback:///local_feed_editor")
        assertTrue(Device.idleUntil { page(library, "Your local feeds") != null })
        // The cast fails if the object registered under this name is not the editor's interface.
        val editor = shadowOf(web).getJavascriptInterface("RichieAndroidPaywallJSI") as LocalNewsEditorJavascriptInterface
        editor.postMessage("""{"name": "save_local_feed_id_list", "payload": {"feed_id_list": ["news", "sports"]}}""")
        // Half a second of idling for the save to be stored. The result is ignored.
        Device.idleUntil(500) { false }

        // The merge the local news list shows (the list itself needs the news list views in
        // m_local_news_container).
        val group = UserProfile.newInstance(library)!!.appConfig!!.tabGroups!!.first { it.type == TabGroupConfig.Type.EDITABLE_FEED }
        // Set by onUpdateContent. Failures are ignored, so a failed update shows up as a timeout.
        var merged: NewsFeed? = null
        val listener = object : LocalNewsFeedInteractor.LocalNewsFeedInteractorListener {
            override fun onFailUpdatingContent(error: Exception) {}
            override fun onUpdateContent(feed: NewsFeed) { merged = feed }
        }
        // The expected list includes sports headlines, so this interactor must use the feed ids
        // saved through the editor above.
        LocalNewsFeedInteractor(group).apply { addListener(listener) }.update()
        assertTrue(Device.idleUntil { merged != null })
        // Articles from both picked feeds, in one list, in exactly this order.
        assertEquals(listOf("Bike race crosses the city", "Home team wins final", "City park gets new trees", "New bridge opens downtown", "Harbor reopens after storm"),
            merged!!.articles!!.map { it.title })
    }

    /**
     * The first shown web view whose last loadDataWithBaseURL HTML contains text, or null.
     */
    private fun page(library: LibraryActivity, text: String) = views(library.window.decorView).filterIsInstance<WebView>()
        .firstOrNull { it.isShown && shadowOf(it).lastLoadDataWithBaseURL?.data?.contains(text) == true }

    /**
     * v itself and all its descendants, depth first.
     */
    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()
}
