/*
 * Runs the classic news list against a local server that serves a temporary copy of the content,
 * so the test can edit the served config and feed. It waits for a title, then checks the adapter
 * and the list images. It then rewrites the feed file and triggers a refresh, expecting the new
 * title on screen. The temporary copy is deleted after the server stops.
 */
package fi.selbenix.maggio.library.news

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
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
 * The first tab's feed is downloaded from the local server and listed with its images; a pull to
 * refresh downloads the changed feed.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class NewsFeedJobTest {
    // The classic list: the served config turns the n3k layout off.
    private val content = Files.createTempDirectory("content").toFile().also { File("stubs/content").copyRecursively(it) }
    /**
     * The config is edited before the server starts, so the first config served already has the
     * layout turned off.
     */
    private val server = File(content, "localhost/appconfig/com.ctinsider.newsapp.json")
        .let { it.writeText(it.readText().replace("\"enable\": true", "\"enable\": false")) }
        .let { LocalServer.start(content) }

    @After
    fun stopServer() {
        server.stop()
        content.deleteRecursively()
    }

    @Test
    fun newsTabListsTheFeedAndRefreshes() {
        val factory = NewsFeedProviderFactoryHolder.factory
        Device.startApp()
        assertTrue(Device.idleUntil { MaggioStandalone.state == AppState.OK && NewsFeedProviderFactoryHolder.factory !== factory })
        val activity = Robolectric.buildActivity(LibraryActivity::class.java).setup().get()

        assertTrue(Device.idleUntil { "Harbor reopens after storm" in texts(activity) })
        val list = activity.findViewById<RecyclerView>(R.id.m_news_grid)
        assertTrue(list.adapter is NewsListAdapter)
        // The list images are downloaded into the front image store and shown, one for each listed article.
        val images = { views(list).filter { it.id == R.id.m_news_image }.map { (it as ImageView).drawable } }
        // The wait needs at least two images, and every image view found must have a drawable, so
        // no listed image is still empty.
        assertTrue(Device.idleUntil { images().size >= 2 && images().all { it != null } })

        val feed = File(content, "localhost/news/top.json")
        // The served feed is changed on disk, so the new title can only appear once the list
        // downloads the feed again.
        feed.writeText(feed.readText().replace("Harbor reopens after storm", "Harbor closes for repairs"))
        val refresh = activity.findViewById<SwipeRefreshLayout>(R.id.m_news_list_refresh_container)
        // The refresh listener is a private field of SwipeRefreshLayout. Calling it through
        // reflection does what a pull gesture would.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        assertTrue(Device.idleUntil { "Harbor closes for repairs" in texts(activity) })
    }

    private fun texts(activity: Activity) =
        views(activity.window.decorView).filter { it is TextView && it.isShown }.map { (it as TextView).text.toString() }

    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()
}
