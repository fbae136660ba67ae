package fi.selbenix.maggio.library

import android.os.Looper

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication

import stubs.host.Device
import stubs.server.LocalServer

/**
 * The app as started by its Application: with the config server down the state is a recoverable
 * error with the app config's code; once the server is up, the retry brings the state to OK and
 * the stored config's tabs are the served ones.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class MaggioStandaloneTest {
    private var server: LocalServer? = null

    @After
    fun stopServer() {
        server?.stop()
    }

    @Test
    fun stateFollowsTheConfigServer() {
        System.setProperty("cronet.stub.redirect", "http://127.0.0.1:${LocalServer.port}")
        val application = Device.startApp()

        waitFor { MaggioStandalone.state == AppState.RECOVERABLE_ERROR }

        server = LocalServer.start()
        waitFor { MaggioStandalone.state == AppState.OK }
        val tabs = UserProfile.newInstance(application)!!.tabConfigurations!!.map { it.identifier }
        assertEquals(listOf("front", "more"), tabs)
    }

    /** Runs the main looper (and its delayed retries) until the condition holds, for at most 30 s. */
    private fun waitFor(condition: () -> Boolean) {
        val looper = shadowOf(Looper.getMainLooper())
        repeat(600) {
            looper.idleFor(java.time.Duration.ofMillis(50))
            if (condition()) return
            Thread.sleep(50)
        }
        throw AssertionError("condition not met; state ${MaggioStandalone.state}")
    }
}
