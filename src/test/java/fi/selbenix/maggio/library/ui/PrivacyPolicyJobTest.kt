/*
 * Opens the library before any privacy choice has been made and watches its fragment tree for the
 * privacy page. It then reports a choice through the page's MRAID consent listener and reads the
 * result back from the shared consent object.
 */
package fi.selbenix.maggio.library.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import fi.selbenix.maggio.library.AppState
import fi.selbenix.maggio.library.MaggioStandalone
import fi.selbenix.maggio.library.model.PrivacyPolicyConsent
import fi.selbenix.maggio.library.model.PrivacyPolicyConsentHolder
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import stubs.host.Device
import stubs.server.LocalServer

/**
 * Before any choice the library opens the asset pack's privacy page as a modal; the choice the page
 * reports is stored and closes it.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class PrivacyPolicyJobTest {
    private val server = LocalServer.start()

    @After
    fun stopServer() = server.stop()

    @Test
    fun consentPromptShowsAndRecordsTheChoice() {
        Device.startApp()
        assertTrue(Device.idleUntil { MaggioStandalone.state == AppState.OK })
        // Cast to the concrete class to reach its consent getters; the same object is checked
        // again after the choice.
        val consent = PrivacyPolicyConsentHolder.privacyPolicyConsent as PrivacyPolicyConsent
        assertTrue(consent.getNeedsConsentChoice())
        val library = Robolectric.buildActivity(LibraryActivity::class.java).setup().get()
        assertTrue(Device.idleUntil { prompt(library.supportFragmentManager) != null })

        // The page's MRAID call, as its accept button makes it.
        val listener = PrivacyPolicyFragment::class.java.getDeclaredField("mraidConsentListener")
            .apply { isAccessible = true }.get(prompt(library.supportFragmentManager)) as MraidConsentListener
        // The listener is read from the fragment's private field by reflection and called
        // directly, without the page itself.
        listener.onSetConsent("""{"hasConsent": true}""")

        // The stored choice removes the page from the fragment tree.
        assertTrue(Device.idleUntil { prompt(library.supportFragmentManager) == null })
        assertFalse(consent.getNeedsConsentChoice())
        assertTrue(consent.getHasConsent())
    }

    /**
     * Any PrivacyPolicyFragment counts, resumed or not, searched depth first through the child
     * fragment managers; the result is null once none is attached.
     */
    private fun prompt(manager: FragmentManager): Fragment? =
        manager.fragments.firstNotNullOfOrNull { it as? PrivacyPolicyFragment ?: prompt(it.childFragmentManager) }
}
