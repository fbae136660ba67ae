/*
 * Counts app launches through ReviewPromptManager's tracker and checks when the library shows its
 * review prompt, reading the shown dialogs from Robolectric's dialog shadow.
 */
package fi.selbenix.maggio.library.reviews

import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import fi.selbenix.maggio.library.AppState
import fi.selbenix.maggio.library.MaggioStandalone
import fi.selbenix.maggio.library.MaggioStandaloneApp
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.ui.LibraryActivity
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import stubs.host.Device
import stubs.server.LocalServer

/**
 * The config asks for two launches: the library shows no review prompt after the first and shows
 * it after the second.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class ReviewPromptJobTest {
    private val server = LocalServer.start()

    @After
    fun stopServer() = server.stop()

    @Test
    fun promptShowsAfterTheConfiguredLaunches() {
        val app = Device.startApp()
        assertTrue(Device.idleUntil { MaggioStandalone.state == AppState.OK })
        // The app's own launch is the first.
        assertTrue(Device.idleUntil { ReviewPromptManager.configuredInstance?.tracker?.getAppLaunches()?.size == 1 })
        Robolectric.buildActivity(LibraryActivity::class.java).setup()
        // Waiting on a condition that never holds lets queued work run for the whole 1_000 limit,
        // so a prompt shown late would already be there for the check below.
        Device.idleUntil(1_000) { false }
        assertTrue(prompts().isEmpty())

        // Records a second launch directly, which brings the tracker to two launches before the
        // next library start.
        MaggioStandaloneApp(app, UserProfile.newInstance(app)!!, null).registerLaunchEvent()
        Robolectric.buildActivity(LibraryActivity::class.java).setup()
        assertTrue(Device.idleUntil { prompts().isNotEmpty() })
        val title = prompts().first().findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString()
        // The title must start with "Enjoying " and must no longer hold the {{appname}} marker.
        // The title itself is the failure message.
        assertTrue(title, title.startsWith("Enjoying ") && "{{appname}}" !in title)
    }

    /**
     * getShownDialogs keeps every dialog shown in the run, so only AlertDialogs that are still
     * showing count as prompts.
     */
    private fun prompts() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().filter { it.isShowing }
}
