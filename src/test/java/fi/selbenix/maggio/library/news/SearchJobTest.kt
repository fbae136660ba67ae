package fi.selbenix.maggio.library.news

import android.view.View
import android.view.ViewGroup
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
import org.robolectric.annotation.experimental.LazyApplication
import stubs.host.Device
import stubs.server.LocalServer

/**
 * A query submitted in the search group fetches the search feed for it and lists the results.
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
        assertTrue(Device.idleUntil { bar.findViewById<View>(3) != null })
        bar.findViewById<View>(3).performClick()
        assertTrue(Device.idleUntil { activity.findViewById<SearchView>(R.id.m_search_news_search_view) != null })
        activity.findViewById<SearchView>(R.id.m_search_news_search_view).setQuery("harbor", true)
        assertTrue(Device.idleUntil { views(activity.window.decorView).any { it is LabelWrapper && it.isShown && it.label.text.toString() == "Harbor reopens after storm" } })
    }

    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()
}
