package fi.selbenix.maggio.library.ads

import fi.selbenix.ads.AdView
import fi.selbenix.editions.internal.catalog.IssueCatalogHolder
import fi.selbenix.editions.internal.entitlements.IssueAccess
import fi.selbenix.maggio.library.AppState
import fi.selbenix.maggio.library.MaggioStandalone
import fi.selbenix.maggio.library.entitlements.MultiEntitlementsProviderHolder
import fi.selbenix.maggio.library.ui.LibraryActivity
import fi.selbenix.maggio.reader.IssueReaderActivity
import org.junit.After
import org.junit.Assert.assertNull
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
 * Opening the reader starts the slot ads: the ad selector and its ad come from the ad server, and
 * the banner provider shows that ad for its slot and nothing for a slot the selector doesn't name.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class AdsJobTest {
    private val server = LocalServer.start()

    @After
    fun stopServer() = server.stop()

    @Test
    fun bannerShowsTheServedAdOrNothing() {
        Device.startApp()
        assertTrue(Device.idleUntil { MaggioStandalone.state == AppState.OK })
        val library = Robolectric.buildActivity(LibraryActivity::class.java).setup().get()
        assertTrue(Device.idleUntil { IssueCatalogHolder.issueCatalog?.allIssues()?.isNotEmpty() == true })
        val issue = IssueCatalogHolder.issueCatalog!!.allIssues().first { it.isAvailableFree }
        assertTrue(Device.idleUntil { MultiEntitlementsProviderHolder.multiEntitlementsProvider.accessToIssue(issue) == IssueAccess.HAS_ACCESS })
        library.onIssueSelected(issue, null, 0)
        assertTrue(Device.idleUntil { shadowOf(library).peekNextStartedActivity() != null })
        Robolectric.buildActivity(IssueReaderActivity::class.java, shadowOf(library).nextStartedActivity).setup()

        val registry = AdViewProviderRegistryHolder.adViewProviderRegistry
        val banner = registry.createAdView("richie", "feed-banner", 320, 50)!!
        var ready = false
        banner.load { ready = true }
        assertTrue(Device.idleUntil { ready })
        assertTrue(banner.getView() is AdView)

        val empty = registry.createAdView("richie", "no-such-slot", 320, 50)!!
        empty.load { }
        Device.idleUntil(1_000) { false }
        assertNull(empty.getView())
    }
}
