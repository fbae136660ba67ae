package fi.selbenix.maggio.library

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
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
        val application = Device.startApp()

        waitFor { MaggioStandalone.state == AppState.RECOVERABLE_ERROR }

        server = LocalServer.start()
        waitFor { MaggioStandalone.state == AppState.OK }
        val tabs = UserProfile.newInstance(application)!!.tabConfigurations!!.map { it.identifier }
        assertEquals(listOf("front", "more"), tabs)
    }

    private fun waitFor(condition: () -> Boolean) =
        assertTrue("state ${MaggioStandalone.state}", Device.idleUntil(condition = condition))
}
