/*
 * Works the paywall's meter through four metered articles and checks what ViewModelProvider makes
 * of each access state. It then presents the purchase flow for the article beyond the meter. The
 * meter is reset first, so the counts below do not depend on anything recorded before.
 */
package fi.selbenix.maggio.library.paywall

import android.app.Activity
import android.widget.FrameLayout
import fi.selbenix.maggio.library.AppState
import fi.selbenix.maggio.library.MaggioStandalone
import fi.selbenix.maggio.library.news.NewsArticle
import fi.selbenix.maggio.library.news.paywall.ViewModel
import fi.selbenix.maggio.library.news.paywall.ViewModelProvider
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import stubs.host.Device
import stubs.server.LocalServer

/**
 * With the config's meter of three free articles, metered articles show the meter overlay until
 * opened, then the strip; once the meter has run out the next one gets the paywall overlay, whose
 * subscribe link opens the purchase flow view.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class PaywallJobTest {
    private val server = LocalServer.start()

    @After
    fun stopServer() = server.stop()

    @Test
    fun meterRunsOutIntoThePaywall() {
        Device.startApp()
        assertTrue(Device.idleUntil { MaggioStandalone.state == AppState.OK })
        val paywall = NewsPaywallHolder.paywall
        paywall.debug_resetMeter()
        val models = ViewModelProvider(paywall, AssetPackHtmlProvider)
        val (first, second, third, fourth) = (1..4).map { NewsArticle(JSONObject("""{"id": "m$it", "title": "Metered $it", "metered_paywall": "metered"}""")) }

        // An article not yet opened shows the meter overlay.
        assertEquals(ViewModel.State.METER_OVERLAY, models.viewModel(first).state)
        paywall.requestMeteredAccessToArticle(first)
        val strip = models.viewModel(first)
        assertEquals(ViewModel.State.METER_STRIP, strip.state)
        // With three free articles and one used, 3 − 1 = 2 are left.
        assertEquals("2 free articles left", strip.meterStripText)
        paywall.requestMeteredAccessToArticle(second)
        paywall.requestMeteredAccessToArticle(third)

        val full = models.viewModel(fourth)
        // The second and third accesses use up the meter. The fourth article's access state is
        // therefore full, and its view model shows the paywall overlay file.
        assertEquals(NewsArticleAccessState.METERED_PAYWALL_FULL, paywall.accessStateForArticle(fourth))
        assertEquals(ViewModel.State.PAYWALL_OVERLAY, full.state)
        assertEquals(AssetPackHtmlProvider.paywallOverlayFile, full.paywallOverlayFile)

        // The overlay's subscribe link opens the purchase flow view on the pack's paywall page.
        val container = FrameLayout(Robolectric.buildActivity(Activity::class.java).setup().get())
        // The presenter gets the pack's paywall screen page and the container to put its view in.
        // The test only waits for the container to get a child.
        PurchaseFlowViewPresenter(null, AssetPackHtmlProvider, AssetPackHtmlProvider.paywallScreenFile!!, container, paywall, PaywallIapContext({ true }) { _, _ -> }, { "no_access" }, "paywall")
            .presentView(fourth)
        assertTrue(Device.idleUntil { container.childCount > 0 })
    }
}
