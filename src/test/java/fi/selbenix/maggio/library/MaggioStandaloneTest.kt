/*
 * Starts the app with no server running and checks that the launch screen shows the recoverable
 * config error. It then starts the server and waits for recovery, for the stored tabs and for the
 * hand-off to the library. The server is created inside the test, so stopServer must cope with it
 * being null when the test fails before that.
 */
package fi.selbenix.maggio.library

import android.widget.TextView
import com.ctinsider.newsapp.R
import fi.selbenix.maggio.library.ui.LaunchActivity
import fi.selbenix.maggio.library.ui.LibraryActivity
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
 * The app as started by its Application and LaunchActivity: with the config server down the state
 * is a recoverable error and the launch screen shows it with the app config's code; once the
 * server is up, the retry brings the state to OK, the stored config's tabs are the served ones and
 * the launch screen moves on to the library.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class MaggioStandaloneTest {
    /**
     * Null until the test starts the server partway through.
     */
    private var server: LocalServer? = null

    @After
    fun stopServer() {
        server?.stop()
    }

    @Test
    fun launchFollowsTheConfigServer() {
        val application = Device.startApp()
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val label = launch.findViewById<TextView>(R.id.launch_activity_connection_error)

        waitFor { MaggioStandalone.state == AppState.RECOVERABLE_ERROR && label.text.isNotBlank() }
        // The label must hold the formatted error string with the app config error's code, not
        // just any error text.
        assertEquals(launch.getString(R.string.ui_error_loading_app_data, LaunchError.APP_CONFIG.code), label.text.toString())

        server = LocalServer.start()
        waitFor { MaggioStandalone.state == AppState.OK }
        val tabs = UserProfile.newInstance(application)!!.tabConfigurations!!.map { it.identifier }
        // The served tabs must all be present, in this order.
        assertEquals(listOf("news", "sports", "front", "more", "issues", "products", "springboard"), tabs)
        // Checked on the application's shadow because the launch screen starts the library. After
        // that start it must be finishing.
        waitFor { shadowOf(application).peekNextStartedActivity()?.component?.className == LibraryActivity::class.java.name }
        assertTrue(launch.isFinishing)
    }

    /**
     * The failure message carries the app state at timeout, showing where startup stopped.
     */
    private fun waitFor(condition: () -> Boolean) =
        assertTrue("state ${MaggioStandalone.state}", Device.idleUntil(condition = condition))
}
