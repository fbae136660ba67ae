/*
 * Checks the downloader and the front image store together. The downloader fetches an article's
 * list image through the app's fetch, and the store tells its listeners the file path. The test
 * records every announced path and expects exactly one. That path is built from the store's folder
 * for the feed URL and the article's uuid.
 */
package fi.selbenix.maggio.library.news

import fi.selbenix.common.IntSize
import fi.selbenix.maggio.library.AppState
import fi.selbenix.maggio.library.MaggioStandalone
import fi.selbenix.maggio.library.util.FetchHolder
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import stubs.host.Device
import stubs.server.LocalServer

/** A downloaded list image is announced at the path its loader waits for: the feed's image folder and the uuid. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class NewsFeedFrontImagesTest {
    private val server = LocalServer.start()

    @After
    fun stopServer() = server.stop()

    @Test
    fun downloadedImageIsAnnouncedAtItsLoaderPath() {
        val app = Device.startApp()
        assertTrue(Device.idleUntil { MaggioStandalone.state == AppState.OK })
        // The store lives in the app's cache folder, under images.
        val store = NewsFeedFrontImagesStore(File(app.cacheDir, "images").path)
        val feed = "http://localhost/news/top.json"
        val article = NewsArticle(JSONObject("""{"id": "i1", "title": "Image", "list_image_url": "http://localhost/news/img/harbor.png"}"""))
        // A thread-safe list is used because the listener may be called from a download thread
        // while the test thread polls it.
        val paths = CopyOnWriteArrayList<String>()
        val listener = object : NewsFeedFrontImagesStore.NewsFeedFrontImagesStoreListener { override fun imageAvailableAtPath(path: String) { paths += path } }
        store.addListener(listener)
        // The last argument maps a name to its path in the feed's folder, the same rule the
        // assertion uses to build the expected path.
        NewsFeedFrontImagesDownloader(feed, store, FetchHolder.fetch!!, 1) { File(store.feedPath(feed), it).path }
            .downloadImages(arrayOf(article), false) { IntSize(64, 40) }
        assertTrue(Device.idleUntil { paths.isNotEmpty() })
        assertEquals(listOf(File(store.feedPath(feed), article.uuid().toString()).path), paths.toList())
    }
}
