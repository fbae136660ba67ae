/*
 * Holds two launch-path checks, each with its own local stub server: a deep link whose query
 * carries a JWT, and the settings page's debug-info button in an alpha build set through the
 * richie.alpha system property. The second test edits the stored app config in the legacy
 * preferences before opening the library, so the library builds its tabs from the edited config.
 */
package fi.selbenix.maggio.library.ui

import android.content.Intent
import android.net.Uri
import android.widget.TextView
import com.ctinsider.newsapp.R
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.maggio.library.AppState
import fi.selbenix.maggio.library.MaggioStandalone
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.service.AppConfigUpdaterHolder
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import stubs.host.Device
import stubs.server.LocalServer

/**
 * A link bringing a JWT stops the launch with its alert; in an alpha build the settings page sends
 * the debug info by mail.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class GuardsJobTest {
    private val server = LocalServer.start()

    @After
    fun stop() {
        server.stop()
        System.clearProperty("richie.alpha")
    }

    @Test
    fun jwtLinkStopsTheLaunch() {
        val app = Device.startApp()
        assertTrue(Device.idleUntil { MaggioStandalone.state == AppState.OK })
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.ctinsider.example/activate?jwt=token"))
        val launch = Robolectric.buildActivity(LaunchActivity::class.java, link).setup().get()
        // A condition that never holds lets the launch run for the full 1_000 limit before the
        // dialog is read.
        Device.idleUntil(1_000) { false }

        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text
        assertEquals(launch.getString(R.string.ui_jwt_received_alert_message), message.toString())
        // Nothing was started from the app, so the launch went no further than the alert.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun settingsSendDebugInfo() {
        // Set before startApp so that the app starts as an alpha build.
        System.setProperty("richie.alpha", "true")
        val app = Device.startApp()
        assertTrue(Device.idleUntil { MaggioStandalone.state == AppState.OK })
        // After another test in this JVM the state is OK already but the data is fresh: sync the config again.
        AppConfigUpdaterHolder.appConfigUpdater().syncAppConfig()
        assertTrue(Device.idleUntil { UserProfile.newInstance(app)!!.appConfig != null })
        // The web tabs and the settings page only.
        val preferences = AndroidVersionUtils.legacyPreferences(app)
        val config = JSONObject(preferences.getString(UserProfile.WHO_AM_I, null)!!)
        val tabs = config.getJSONArray("tabs_configuration").let { all -> (0 until all.length()).map { all.getJSONObject(it) } }
        // Keeps only the tab objects whose identifier is front or more, in their stored order.
        config.put("tabs_configuration", JSONArray(tabs.filter { it.optString("identifier") in listOf("front", "more") }))
        // commit writes synchronously, so the edited config is stored before the library is built.
        preferences.edit().putString(UserProfile.WHO_AM_I, config.toString()).commit()

        val library = Robolectric.buildActivity(LibraryActivity::class.java).setup().get()
        library.goToTab("_settings_")
        assertTrue(Device.idleUntil { library.findViewById<TextView>(R.id.send_debug_info_button)?.isShown == true })
        library.findViewById<TextView>(R.id.send_debug_info_button).performClick()

        val mail = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        // The mail body must begin with "App: ".
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("App: "))
    }
}
