/*
 * Runs real downloads through URLDownloadQueue and the Fetch manifest downloader against a
 * NanoHTTPD server on a free local port, with the cronet.stub.redirect system property pointing
 * the https URLs at that server. The server logs each request and fails the first request for the
 * manifest's second file, so the manifest download must retry. The test waits on latches while
 * moving Robolectric's main looper clock forward so that the waiting retry can run. Set-up and
 * tear-down start and stop the server and set and clear the property around each test.
 */
package fi.selbenix.richiefetch

import android.app.Application
import fi.iki.elonen.NanoHTTPD
import fi.selbenix.ads.interfaces.EventStorePlugin
import fi.selbenix.ads.interfaces.IAppdataNetworking
import fi.selbenix.common.interfaces.UrlDownloadFactory
import fi.selbenix.common.urldownload.URLDownload
import fi.selbenix.common.urldownload.URLDownloadQueue
import fi.selbenix.richiefetch.download.Download
import java.io.File
import java.net.ServerSocket
import java.net.URL
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FetchDownloadTest {
    /**
     * Each request is stored as the x-original-host header followed by the path, and the final
     * count expects entries like cdn.example.com/m/sub/b.txt. The list is guarded by its own lock
     * because the server's threads add to it.
     */
    private val requests = mutableListOf<String>()
    /**
     * getAndDecrement returns 1 for the first b.txt request, which fails, and 0 for the next,
     * which is served. That is why exactly two b.txt requests are expected.
     */
    private val bFailures = AtomicInteger(1)
    private lateinit var server: NanoHTTPD

    /**
     * These are the bodies served by path. The manifest's sizes match its files, since aaaaa has 5
     * characters and bbbbbbb has 7. Its relative urls resolve under /m/ of the manifest's URL.
     */
    private val files = mapOf(
        "/file.txt" to "hello file",
        "/m/manifest.json" to """{"files": [{"url": "a.txt", "path": "a.txt", "size": 5}, {"url": "sub/b.txt", "path": "sub/b.txt", "size": 7}]}""",
        "/m/a.txt" to "aaaaa",
        "/m/sub/b.txt" to "bbbbbbb",
    )

    @Before
    fun setUp() {
        // ServerSocket(0) gets a free port from the system, and use closes the socket again before
        // the server binds to that port.
        val port = ServerSocket(0).use { it.localPort }
        server = object : NanoHTTPD("127.0.0.1", port) {
            override fun serve(session: IHTTPSession): Response {
                synchronized(requests) { requests.add(session.headers["x-original-host"] + session.uri) }
                // The first request for b.txt fails, so the download has to retry.
                if (session.uri == "/m/sub/b.txt" && bFailures.getAndDecrement() > 0) {
                    return newFixedLengthResponse(Response.Status.SERVICE_UNAVAILABLE, MIME_PLAINTEXT, "busy")
                }
                // Any path not in files gets a 404.
                val body = files[session.uri] ?: return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "")
                return newFixedLengthResponse(Response.Status.OK, "application/octet-stream", body)
            }
        }
        // The true argument makes the server run on daemon threads.
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true)
        System.setProperty("cronet.stub.redirect", "http://127.0.0.1:$port")
    }

    @After
    fun tearDown() {
        server.stop()
        // Cleared so that later tests in the JVM are not redirected.
        System.clearProperty("cronet.stub.redirect")
    }

    @Test
    fun downloadsFileAndManifestWithRetry() {
        org.robolectric.shadows.ShadowLog.stream = System.out
        val context = RuntimeEnvironment.getApplication()
        val queue = URLDownloadQueue("test", context)
        val dir = File(context.filesDir, "t").apply { mkdirs() }

        val target = File(dir, "file.txt")
        val done = CountDownLatch(1)
        var ok = false
        val download = URLDownload(URL("https://content.example.com/file.txt"), target)
        download.listener = object : URLDownload.Listener() {
            override fun onCompletion(download: URLDownload, success: Boolean, exception: Exception?) {
                // Success alone is not enough; the download must also have ended with HTTP status
                // 200.
                ok = success && download.httpStatusCode == 200
                done.countDown()
            }
        }
        queue.queueDownload(download)
        assertTrue(done.await(20, TimeUnit.SECONDS))
        assertTrue(ok)
        assertEquals("hello file", target.readText())

        // Adapts the queue to IAppdataNetworking: queue calls go straight to it, and the factory
        // is the object itself, building URLDownloads to memory or to a file.
        val networking = object : IAppdataNetworking() {
            override fun getEventStorePlugin(): EventStorePlugin? = null
            override fun setSendNetworkAnalytics(enableAnalytics: Boolean) {}
            override fun cancelAllDownloads() = queue.cancelAllDownloads()
            override fun getUrlDownloadFactory(): UrlDownloadFactory = this
            override fun prioritizeDownloadWithCancellationOfPreviousInstances(download: URLDownload) =
                queue.prioritizeDownloadWithCancellationOfPreviousInstances(download)
            override fun queueDownload(download: URLDownload) = queue.queueDownload(download)
            override fun queueDownload(download: URLDownload, priority: Boolean) = queue.queueDownload(download, priority)
            override fun downloadToMemory(url: URL) = URLDownload(url)
            override fun downloadToFile(url: URL, targetPath: File) = URLDownload(url, targetPath)
        }
        val fetch = Fetch(File(dir, "fetch"), File(context.cacheDir, "fetch"), networking)
        val finished = CountDownLatch(1)
        var success = false
        val relativePaths = mutableListOf<String>()
        val destination = File(dir, "issue")
        fetch.startDownloadingManifest("https://cdn.example.com/m/manifest.json", File(dir, "manifest.saved").absolutePath,
            destination.absolutePath, object : Download.DownloadDelegate {
                override fun onDownloadSuccess(download: Download) { success = true; finished.countDown() }
                override fun onDownloadFail(download: Download, exception: Exception) { exception.printStackTrace(); finished.countDown() }
                override fun onDownloadProgress(download: Download, totalDownloaded: Long, totalExpected: Long) {}
                override fun onFileDownloadedToRelativePath(download: Download, fileRelativePath: String) {
                    synchronized(relativePaths) { relativePaths.add(fileRelativePath) }
                }
            })
        // Retries wait on Robolectric's clock, which moves only when the test moves it.
        var waited = 0
        // Each round waits up to 100 ms on the latch and then moves the main looper 500 ms. With
        // the post-increment the loop runs at most 300 rounds, which is 150 seconds of looper
        // time.
        while (!finished.await(100, TimeUnit.MILLISECONDS) && waited++ < 300) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))
        }
        val finishedInTime = finished.count == 0L
        // Printed so that a failing run shows which requests reached the server.
        println("requests: $requests")
        assertTrue(finishedInTime)
        assertTrue(success)
        assertEquals("aaaaa", File(destination, "a.txt").readText())
        assertEquals("bbbbbbb", File(destination, "sub/b.txt").readText())
        // Compared as sets, so the order in which the files are reported does not matter.
        assertEquals(setOf("a.txt", "sub/b.txt"), relativePaths.toSet())
        assertEquals(2, requests.count { it == "cdn.example.com/m/sub/b.txt" })
    }
}
