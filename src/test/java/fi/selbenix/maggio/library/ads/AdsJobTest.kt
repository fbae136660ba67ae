/*
 * Loads the library and finds every BannerAdView in its window. It waits for one banner to get an
 * ad, then waits longer so the other banner would have time to fill if it were going to. It
 * expects exactly one filled and one empty banner, and checks that the filled one's web view
 * loaded the served ad page from a local file.
 */
package fi.selbenix.maggio.library.ads

import android.view.View
import android.view.ViewGroup
import fi.selbenix.ads.AdView
import fi.selbenix.maggio.library.AppState
import fi.selbenix.maggio.library.MaggioStandalone
import fi.selbenix.maggio.library.ui.LibraryActivity
import java.io.File
import java.net.URI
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
 * The news feed's ad item shows its slot's ad: the ad selector and the ad's page come from the ad
 * server, and the banner between the articles shows that page. The sports feed's ad item names a
 * slot the server has no ad for, and its banner stays empty.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class AdsJobTest {
    private val server = LocalServer.start()

    @After
    fun stopServer() = server.stop()

    @Test
    fun feedBannerShowsTheServedAdOrNothing() {
        Device.startApp()
        assertTrue(Device.idleUntil { MaggioStandalone.state == AppState.OK })
        val library = Robolectric.buildActivity(LibraryActivity::class.java).setup().get()
        val banners = { views(library.window.decorView).filterIsInstance<BannerAdView>() }
        assertTrue(Device.idleUntil { banners().any { it.childCount > 0 } })
        // A fixed second of idling. The false condition never ends it early, and its result is
        // ignored.
        Device.idleUntil(1_000) { false }

        // Sorted so the check holds whichever feed's banner comes first in the view tree.
        assertEquals(listOf(0, 1), banners().map { it.childCount }.sorted())
        val ad = banners().single { it.childCount > 0 }.getChildAt(0) as AdView
        // The loaded URL is a file URI, turned back into a file to read the page.
        val page = File(URI(shadowOf(ad.wrapper.webView).lastLoadedUrl))
        assertTrue(page.path.endsWith("feed-banner/harbor-days/index.html"))
        assertTrue(page.readText().contains("Harbor Days festival"))
    }

    /**
     * v itself and all its descendants, depth first.
     */
    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()
}
