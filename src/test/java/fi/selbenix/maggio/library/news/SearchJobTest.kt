/*
 * Starts the app, switches the bottom bar to the search group and submits queries, reading the
 * results from the shown n3k labels. An upper-case query must list the bridge article and not the
 * harbor one. A tap on the first shown result must open an article page with its body text. A
 * query with no match must clear the bridge article.
 */
package fi.selbenix.maggio.library.news

import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.appcompat.widget.SearchView
import com.ctinsider.newsapp.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import fi.selbenix.maggio.library.AppState
import fi.selbenix.maggio.library.MaggioStandalone
import fi.selbenix.maggio.library.ui.LibraryActivity
import org.junit.After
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
 * A query submitted in the search group fetches the search feed for it and lists the articles that
 * hold it, ignoring case, and a result tapped opens its article; a query that no article holds
 * lists nothing.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class SearchJobTest {
    private val server = LocalServer.start()

    @After
    fun stopServer() = server.stop()

    @Test
    fun searchListsTheResults() {
        val factory = NewsFeedProviderFactoryHolder.factory
        Device.startApp()
        assertTrue(Device.idleUntil { MaggioStandalone.state == AppState.OK && NewsFeedProviderFactoryHolder.factory !== factory })
        val activity = Robolectric.buildActivity(LibraryActivity::class.java).setup().get()
        // The shipped config's fourth group is the search.
        val bar = activity.findViewById<BottomNavigationView>(R.id.m_bottom_navigation_bar)
        // The item with id 3 is looked up and waited for, since the bar may not hold it right
        // after the activity starts.
        assertTrue(Device.idleUntil { bar.findViewById<View>(3) != null })
        bar.findViewById<View>(3).performClick()
        assertTrue(Device.idleUntil { activity.findViewById<SearchView>(R.id.m_search_news_search_view) != null })
        val search = activity.findViewById<SearchView>(R.id.m_search_news_search_view)
        // Passing true submits the query at once, as pressing search would.
        search.setQuery("BRIDGE", true)
        assertTrue(Device.idleUntil { titles(activity.window.decorView).let { "New bridge opens downtown" in it && "Harbor reopens after storm" !in it } })
        // A finger's tap on the result opens its article.
        val rect = Rect().also { views(activity.window.decorView).filterIsInstance<LabelWrapper>().first { it.isShown }.getGlobalVisibleRect(it) }
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, rect.exactCenterX(), rect.exactCenterY(), 0))
        }
        // The tap's started intent builds the article activity, whose web view must load the
        // result's body text.
        val article = Robolectric.buildActivity(NewsArticleActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        assertTrue(Device.idleUntil { views(article.window.decorView).filterIsInstance<WebView>().any { shadowOf(it).lastLoadDataWithBaseURL?.data?.contains("Traffic moves over the river.") == true } })
        search.setQuery("zeppelin", true)
        // Waits for the bridge title to be gone from the shown labels, which also passes when
        // nothing is listed at all.
        assertTrue(Device.idleUntil { "New bridge opens downtown" !in titles(activity.window.decorView) })
    }

    /**
     * Collects the texts of the shown LabelWrapper views only.
     */
    private fun titles(v: View) = views(v).filterIsInstance<LabelWrapper>().filter { it.isShown }.map { it.label.text.toString() }

    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()
}
