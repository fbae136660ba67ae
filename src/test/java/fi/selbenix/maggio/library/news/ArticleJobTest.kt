/*
 * Drives one article session end to end in Robolectric against a local server. The app is started,
 * the library lists the feed, and a tapped title opens NewsArticleActivity. The helpers then find
 * web views by the HTML they were last given. Every wait goes through Device.idleUntil, which
 * polls a condition and returns whether it came true, so each assertTrue fails the test rather
 * than hanging. Intents that an activity starts are read from its shadow: peekNextStartedActivity
 * leaves the intent queued, while nextStartedActivity takes it.
 */
package fi.selbenix.maggio.library.news

import android.content.Intent
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.ctinsider.newsapp.R
import fi.selbenix.maggio.library.AppState
import fi.selbenix.maggio.library.MaggioStandalone
import fi.selbenix.maggio.library.ui.LibraryActivity
import fi.selbenix.swiper.SwiperView
import java.net.URL
import java.util.concurrent.Executors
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
 * Tapping a listed article opens the article swiper: the page's HTML is shown with the article
 * server as its base, which serves the article's photo; swiping shows the next article; a link
 * to another article opens it in the app, other links and share leave the app.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class ArticleJobTest {
    /**
     * A fresh server is started for each test instance and stopped after the test, so the next
     * test can start its own.
     */
    private val server = LocalServer.start()

    @After
    fun stopServer() = server.stop()

    @Test
    fun articleOpensSwipesLinksAndShares() {
        val article = openFirstArticle()
        val page = loadedPage(article, "Harbor reopens after storm")
        // The photo is fetched on its own thread so the test thread stays free to run idleUntil
        // while the request is served. The byte checked is the one every PNG file begins with.
        val photo = Executors.newSingleThreadExecutor().submit<ByteArray> { URL(page.baseUrl + "harbor.png").readBytes() }
        assertTrue(Device.idleUntil { photo.isDone })
        assertEquals(0x89.toByte(), photo.get()[0])

        swiper(article).setCurrentPageIndex(1, false)
        loadedPage(article, "New bridge opens downtown")

        // An ordinary web link leaves the app as a started activity whose data is the URL itself.
        article.onLinkClicked("https://localhost/more/top-2", articleAt(article, 1))
        assertEquals("https://localhost/more/top-2", shadowOf(article).nextStartedActivity.dataString)
        // A link to an article that no feed holds opens it from the article server, in the app.
        article.onLinkClicked("https://www.ctinsider.example/article/archive-1", articleAt(article, 1))
        assertTrue(Device.idleUntil { shadowOf(article).peekNextStartedActivity() != null })
        loadedPage(Robolectric.buildActivity(NewsArticleActivity::class.java, shadowOf(article).nextStartedActivity).setup().get(), "The harbor in 1926")

        // Share goes through a chooser, whose wrapped intent carries the text. The text names
        // top-2 because the swipe made the second article current.
        article.findViewById<View>(R.id.m_articles_top_scroll_bar_share_article_button).performClick()
        val share = shadowOf(article).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("https://localhost/share/top-2"))
    }

    private fun openFirstArticle(): NewsArticleActivity {
        val factory = NewsFeedProviderFactoryHolder.factory
        Device.startApp()
        // The factory is captured before startup so the wait ends only once startup has put a
        // different factory in place, not on the one from before.
        assertTrue(Device.idleUntil { MaggioStandalone.state == AppState.OK && NewsFeedProviderFactoryHolder.factory !== factory })
        val library = Robolectric.buildActivity(LibraryActivity::class.java).setup().get()
        val title = { views(library.window.decorView).firstOrNull { it is TextView && it.text.toString() == "Harbor reopens after storm" } }
        assertTrue(Device.idleUntil { title() != null })
        // A finger's tap on the title, which the n3k list reads from the touch.
        val rect = Rect().also { title()!!.getGlobalVisibleRect(it) }
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // A down and an up at the centre of the title's visible rectangle, both at time 0,
            // make one tap.
            library.window.decorView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, rect.exactCenterX(), rect.exactCenterY(), 0))
        }
        val intent = shadowOf(library).nextStartedActivity
        assertEquals(NewsArticleActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(NewsArticleActivity::class.java, intent).setup().get()
    }

    private fun loadedPage(activity: NewsArticleActivity, title: String) = run {
        // Returns the load record of the first web view whose last HTML contains the title. Its
        // baseUrl is what the photo fetch builds on.
        val found = { views(activity.window.decorView).filterIsInstance<WebView>().mapNotNull { shadowOf(it).lastLoadDataWithBaseURL }.firstOrNull { it.data.contains(title) } }
        assertTrue(Device.idleUntil { found() != null })
        found()!!
    }

    private fun swiper(activity: NewsArticleActivity) = views(activity.window.decorView).filterIsInstance<SwiperView>().first()

    private fun articleAt(activity: NewsArticleActivity, index: Int): NewsArticle =
        NewsArticleActivity::class.java.getDeclaredField("newsFullArticlesProvider").let { it.isAccessible = true; (it.get(activity) as NewsFullArticlesProvider).articles[index] }

    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()
}
