/*
 * Starts the launch screen and waits until the first-launch event is recorded in the legacy
 * preferences. It then pauses and stops the screen to send the app to the background. Finally it
 * waits for two uploads on the local server: the app events to the config's endpoint with the
 * event name and a session id, and the event store's batch to the ad platform host.
 */
package fi.selbenix.maggio.library.event

import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.maggio.library.ui.LaunchActivity
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import stubs.host.Device
import stubs.server.LocalServer

/**
 * The app's own events reach the config's analytics endpoint when the app goes to the background;
 * the SQLite event store uploads its events to the ad platform's endpoint.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class AnalyticsJobTest {
    private val server = LocalServer.start()

    @After
    fun stopServer() = server.stop()

    @Test
    fun eventsAreUploaded() {
        val app = Device.startApp()
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup()
        // The launch events are written once the app is ready.
        assertTrue(Device.idleUntil { AndroidVersionUtils.legacyPreferences(app).contains("First launch") })
        // Pausing and stopping the only activity sends the app to the background, which must
        // trigger the event upload.
        launch.pause().stop()

        assertTrue(Device.idleUntil {
            server.posts.any { it.path == "/analytics/events" && "First launch" in it.body && "SessionId" in it.body }
        })
        assertTrue(Device.idleUntil { server.posts.any { it.host == "data.adplatform.example" && it.path == "/analytics-upload/v2/events" } })
    }
}
