package fi.selbenix.maggio.library.news

import android.view.View
import android.view.ViewGroup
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
 * With the config's n3k layout enabled, the first news tab lays out its feed's items with it.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class N3kFeedJobTest {
    private val content = Files.createTempDirectory("content").toFile().also { File("stubs/content").copyRecursively(it) }
    private val server = LocalServer.start(content)

    @After
    fun stopServer() {
        server.stop()
        content.deleteRecursively()
    }

    @Test
    fun n3kFeedShowsTheItems() {
        val config = File(content, "localhost/appconfig/com.ctinsider.newsapp.json")
        config.writeText(config.readText().replace("\"enable\": false", "\"enable\": true"))
        val factory = NewsFeedProviderFactoryHolder.factory
        Device.startApp()
        assertTrue(Device.idleUntil { MaggioStandalone.state == AppState.OK && NewsFeedProviderFactoryHolder.factory !== factory })
        val activity = Robolectric.buildActivity(LibraryActivity::class.java).setup().get()
        assertTrue(Device.idleUntil { views(activity.window.decorView).any { it is LabelWrapper && it.label.text.toString() == "Harbor reopens after storm" } })
    }

    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()
}
