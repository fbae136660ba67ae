/*
 * Opens the first listed article as a user would. It then hands the page's photo URL to the web
 * view client as a tapped link and expects the app to take it over. The gallery fragment, found by
 * its tag, must get a view. Its pager then holds two pages, and moving to the second page must
 * update the count indicator.
 */
package fi.selbenix.maggio.library.news

import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.ctinsider.newsapp.R
import fi.selbenix.maggio.library.AppState
import fi.selbenix.maggio.library.MaggioStandalone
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
 * A photo of an opened article opens the gallery, which pages through the article's photos.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class PhotoGalleryJobTest {
    private val server = LocalServer.start()

    @After
    fun stopServer() = server.stop()

    @Test
    fun photoGalleryPagesThroughThePhotos() {
        val article = openFirstArticle()
        loadedPage(article, "Harbor reopens after storm")
        // The page's photo link, handed to the web view's client as a tapped link is.
        val web = views(article.window.decorView).filterIsInstance<WebView>().first { shadowOf(it).lastLoadDataWithBaseURL?.data?.contains("Harbor reopens") == true }
        // A return of true means the client handled the URL itself instead of letting the web view
        // load it.
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "http://localhost:8642/news/img/harbor.png"))
        assertTrue(Device.idleUntil { article.supportFragmentManager.findFragmentByTag("photo_gallery")?.view != null })
        val pager = article.findViewById<ViewPager>(R.id.m_photo_gallery_view_pager)
        // Two pages are expected, one for each photo the test expects in the article.
        assertEquals(2, pager.adapter!!.count)
        pager.setCurrentItem(1, false)
        // The indicator is polled until its text contains 2, the second page's number.
        assertTrue(Device.idleUntil { article.findViewById<TextView>(R.id.m_photo_gallery_count_indicator).text.contains("2") })
    }

    private fun openFirstArticle(): NewsArticleActivity {
        val factory = NewsFeedProviderFactoryHolder.factory
        Device.startApp()
        // Captures the factory before startup and waits for a different one, so a factory from
        // before startup cannot end the wait.
        assertTrue(Device.idleUntil { MaggioStandalone.state == AppState.OK && NewsFeedProviderFactoryHolder.factory !== factory })
        val library = Robolectric.buildActivity(LibraryActivity::class.java).setup().get()
        val title = { views(library.window.decorView).firstOrNull { it is TextView && it.text.toString() == "Harbor reopens after storm" } }
        assertTrue(Device.idleUntil { title() != null })
        // A finger's tap on the title, which the n3k list reads from the touch.
        val rect = Rect().also { title()!!.getGlobalVisibleRect(it) }
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // A down and an up at the centre of the title's visible rectangle make a tap. The
            // intent it starts must be for NewsArticleActivity.
            library.window.decorView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, rect.exactCenterX(), rect.exactCenterY(), 0))
        }
        val intent = shadowOf(library).nextStartedActivity
        assertEquals(NewsArticleActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(NewsArticleActivity::class.java, intent).setup().get()
    }

    private fun loadedPage(activity: NewsArticleActivity, title: String) = run {
        // Finds the web view whose last loaded HTML contains the title and returns that load
        // record.
        val found = { views(activity.window.decorView).filterIsInstance<WebView>().mapNotNull { shadowOf(it).lastLoadDataWithBaseURL }.firstOrNull { it.data.contains(title) } }
        assertTrue(Device.idleUntil { found() != null })
        found()!!
    }

    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()
}
