package fi.selbenix.maggio.library.news

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import com.ctinsider.newsapp.R
import fi.selbenix.maggio.library.AppState
import fi.selbenix.maggio.library.MaggioStandalone
import fi.selbenix.maggio.library.ui.LibraryActivity
import java.io.File
import java.nio.file.Files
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
 * A query submitted in the search tab fetches the search feed for it and lists the articles that
 * hold it, ignoring case; one that no article holds lists nothing.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class SearchJobTest {
    // The search results are laid out by the n3k engine, so the served config enables it.
    private val content = Files.createTempDirectory("content").toFile().also { File("stubs/content").copyRecursively(it) }
    private val server = File(content, "localhost/appconfig/com.ctinsider.newsapp.json")
        .let { it.writeText(it.readText().replace("\"enable\": false", "\"enable\": true")) }
        .let { LocalServer.start(content) }

    @After
    fun stopServer() {
        server.stop()
        content.deleteRecursively()
    }

    @Test
    fun searchListsTheResults() {
        val factory = NewsFeedProviderFactoryHolder.factory
        Device.startApp()
        assertTrue(Device.idleUntil { MaggioStandalone.state == AppState.OK && NewsFeedProviderFactoryHolder.factory !== factory })
        val activity = Robolectric.buildActivity(LibraryActivity::class.java).setup().get()
        val fragment = SearchNewsFragment.create("http://localhost:8642/news/search?q={{query}}", "Search")
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val search = fragment.requireView().findViewById<SearchView>(R.id.m_search_news_search_view)
        search.setQuery("BRIDGE", true)
        assertTrue(Device.idleUntil { titles(fragment.requireView()) == listOf("New bridge opens downtown") })
        search.setQuery("zeppelin", true)
        assertTrue(Device.idleUntil { titles(fragment.requireView()).isEmpty() })
    }

    private fun titles(v: View) = views(v).filterIsInstance<LabelWrapper>().filter { it.isShown }.map { it.label.text.toString() }

    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()
}
