/*
 * Opens the library on its settings tab and checks the page through flattened lists of its views,
 * then follows two buttons. One starts the legal information screen, read from the library's
 * shadow. The other shows the push settings fragment, where a topic switch leads to a registration
 * post recorded by the stub server. Fragments are found by searching the whole fragment tree for a
 * resumed one of the wanted type.
 */
package fi.selbenix.maggio.library.ui

import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.ctinsider.newsapp.R
import fi.selbenix.maggio.library.AppState
import fi.selbenix.maggio.library.MaggioStandalone
import fi.selbenix.maggio.library.notifications.settingsui.PushNotificationSettingsFragment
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
 * The settings tab shows its groups, the config's extra group among them; Legal notices opens the
 * legal information screen, and the push settings button opens the topics screen, whose switches
 * register the token with the push server.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class SettingsJobTest {
    private val server = LocalServer.start()

    @After
    fun stopServer() = server.stop()

    @Test
    fun settingsPageShowsItsGroups() {
        Device.startApp()
        assertTrue(Device.idleUntil { MaggioStandalone.state == AppState.OK })
        val library = Robolectric.buildActivity(LibraryActivity::class.java).setup().get()
        library.goToTab("_settings_")
        assertTrue(Device.idleUntil { settings(library.supportFragmentManager)?.view != null })
        val page = settings(library.supportFragmentManager)!!.requireView()

        val texts = views(page).filterIsInstance<TextView>().map { it.text.toString() }
        // The failure message lists every text found on the page.
        assertTrue(texts.toString(), listOf("Contact us", "Customer service").all { it in texts })
        for (id in listOf(R.id.app_version_text_view, R.id.restore_button, R.id.sign_in_button,
                R.id.push_notification_settings_button_card, R.id.settings_privacy_policy_consent_container)) {
            // The resource entry name is the failure message, so a failure names the view that is
            // not visible.
            assertEquals(page.resources.getResourceEntryName(id), View.VISIBLE, page.findViewById<View>(id).visibility)
        }

        // Legal notices opens the legal information screen.
        page.findViewById<View>(R.id.app_version_text_view).performClick()
        assertEquals(LegalInformationActivity::class.java.name, shadowOf(library).nextStartedActivity.component!!.className)

        // The push settings screen registers the token again with a topic switched on.
        page.findViewById<View>(R.id.push_notification_settings_button).performClick()
        // This is a function because the fragment and its view appear only after the click, so the
        // lookup has to run again on each poll.
        val push = { find<PushNotificationSettingsFragment>(library.supportFragmentManager)?.view }
        assertTrue(Device.idleUntil { push() != null })
        views(push()!!).filterIsInstance<Switch>().first { it.text == "Sports" }.performClick()
        // Only a body that names both topics, breaking and sports, counts.
        assertTrue(Device.idleUntil { registrations().any { "\"breaking\"" in it && "\"sports\"" in it } })
    }

    private fun settings(manager: FragmentManager): Fragment? = find<SettingsPageFragment>(manager)

    /**
     * Returns the first resumed fragment of type T in the flattened tree, or null.
     */
    private inline fun <reified T : Fragment> find(manager: FragmentManager): T? = fragments(manager).firstOrNull { it is T && it.isResumed } as T?

    private fun fragments(manager: FragmentManager): List<Fragment> = manager.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }

    /**
     * Returns the bodies of the posts the stub server recorded for the push host's /v1/register
     * path.
     */
    private fun registrations() = server.posts.filter { it.host == "push.vendor.example" && it.path == "/v1/register" }.map { it.body }

    /**
     * Lists v and then every descendant, each view before its children.
     */
    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()
}
