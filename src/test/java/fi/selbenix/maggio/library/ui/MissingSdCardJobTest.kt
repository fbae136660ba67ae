/*
 * Starts the app over a preferences file that sets the storage location to external, then follows
 * the missing-SD alert from the launch screen through its positive button. The app state, the
 * stored storage option and the application shadow's started activities show each step.
 */
package fi.selbenix.maggio.library.ui

import androidx.appcompat.app.AlertDialog
import android.content.DialogInterface
import android.widget.TextView
import com.ctinsider.newsapp.R
import fi.selbenix.common.StorageOption
import fi.selbenix.maggio.library.AppState
import fi.selbenix.maggio.library.MaggioStandalone
import fi.selbenix.maggio.library.UserProfile
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import stubs.host.Device
import stubs.server.LocalServer

/**
 * Data kept on an SD card that is gone stops the launch with the missing-SD alert; its button
 * switches storage to internal and launches again.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class MissingSdCardJobTest {
    private val server = LocalServer.start()

    @After
    fun stopServer() = server.stop()

    @Test
    fun missingSdCardAlertSwitchesToInternal() {
        // What an earlier run stored after the user chose the SD card.
        val prefs = RuntimeEnvironment.getTempDirectory().createIfNotExists("com.ctinsider.newsapp-dataDir")
            .resolve("shared_prefs").toFile().apply { mkdirs() }.resolve("com.ctinsider.newsapp_preferences.xml")
        // Written before startApp in the shared-preferences XML format, into the file the app's
        // default preferences come from, so the app finds EXTERNAL at its first read.
        prefs.writeText("""<?xml version='1.0' encoding='utf-8' standalone='yes' ?>
            <map><string name="fi.selbenix.maggio.library.UserProfile.STORAGE_LOCATION">EXTERNAL</string></map>""")
        val app = Device.startApp()
        // This is read with no wait, because the state is already SD_CARD_MISSING once startApp
        // returns.
        assertEquals(AppState.SD_CARD_MISSING, MaggioStandalone.state)

        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val alert = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(launch.getString(R.string.ui_data_storage_missing_sd_alert_message), alert.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // peek leaves the queue as it is, so the restarted launch below is still the next start to
        // be read.
        assertNull(shadowOf(app).peekNextStartedActivity())

        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The switch to internal storage is stored in the background, hence the polling.
        assertTrue(Device.idleUntil { UserProfile.newInstance(app)!!.storageLocation() == StorageOption.INTERNAL })
        // The alert's button starts the launch screen again.
        assertEquals(LaunchActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(Device.idleUntil { MaggioStandalone.state == AppState.OK })
    }
}
