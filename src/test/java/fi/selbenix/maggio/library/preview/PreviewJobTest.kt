/*
 * Drives the launch screen in a Robolectric run against a local stub server and checks which
 * screen it starts for a result and what follows once that screen reports success. The launch
 * activity's shadow holds the request for a result. The test then feeds RESULT_OK back to that
 * same launch activity, and the application's shadow records the activity started next.
 */
package fi.selbenix.maggio.library.preview

import android.app.Activity
import fi.selbenix.maggio.library.preview.ui.AccountPickerActivity
import fi.selbenix.maggio.library.preview.ui.AuthorLoginActivity
import fi.selbenix.maggio.library.standalone.BuildConfig
import fi.selbenix.maggio.library.ui.LaunchActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import stubs.host.Device
import stubs.server.LocalServer

/**
 * In the preview build (`-Dpreview=true`) the launch asks the author to sign in first (the author
 * login screen), and a signed-in result moves on to the account picker. The published app's launch
 * asks for no author.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class PreviewJobTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own server, which is stopped
     * after it.
     */
    private val server = LocalServer.start()

    @After
    fun stopServer() = server.stop()

    @Test
    fun launchAsksForTheAuthorThenTheAccount() {
        val app = Device.startApp()
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup()
        val signIn = shadowOf(launch.get()).nextStartedActivityForResult
        // Outside the preview build nothing is started for a result, so the test ends on this null
        // check.
        if (!BuildConfig.IS_PREVIEW) return assertNull(signIn)
        assertEquals(AuthorLoginActivity::class.java.name, signIn.intent.component!!.className)

        // Building the login screen from the received intent shows that the intent can start it.
        Robolectric.buildActivity(AuthorLoginActivity::class.java, signIn.intent).setup()

        shadowOf(launch.get()).receiveResult(signIn.intent, Activity.RESULT_OK, null)
        assertEquals(AccountPickerActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }
}
