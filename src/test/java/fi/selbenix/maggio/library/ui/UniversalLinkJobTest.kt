package fi.selbenix.maggio.library.ui

import android.content.Intent
import android.net.Uri
import androidx.viewpager.widget.ViewPager
import com.ctinsider.newsapp.R
import fi.selbenix.maggio.library.AppState
import fi.selbenix.maggio.library.MaggioStandalone
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.service.AppConfigUpdaterHolder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import stubs.host.Device
import stubs.server.LocalServer

/**
 * Links go through the config's parser script: a section link starts the library on that tab, an
 * article link for that article, an edition link for that page, and a link the script
 * doesn't know goes to a browser.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class UniversalLinkJobTest {
    private val server = LocalServer.start()

    @After
    fun stopServer() = server.stop()

    @Test
    fun linksOpenTheirTabOrArticle() {
        val app = Device.startApp()
        assertTrue(Device.idleUntil { MaggioStandalone.state == AppState.OK })
        // After another test in this JVM the state is OK already but the data is fresh: sync the config again.
        AppConfigUpdaterHolder.appConfigUpdater().syncAppConfig()
        assertTrue(Device.idleUntil { UserProfile.newInstance(app)!!.appConfig != null })

        val section = open("https://www.ctinsider.example/section/more")
        assertEquals("more", section.getStringExtra(KEY_TAB_ID))
        val library = Robolectric.buildActivity(LibraryActivity::class.java, section).setup().get()
        val pager = library.findViewById<ViewPager>(R.id.m_viewpager)
        assertTrue(Device.idleUntil { pager.adapter?.getPageTitle(pager.currentItem) == "More" })

        assertEquals("a1", open("https://www.ctinsider.example/article/a1").getStringExtra("publisher_item_id"))
        // The edition link's page goes on as the string the issue opener reads.
        assertEquals("2", open("https://www.ctinsider.example/edition/0b6c3f5e-1a2b-4c3d-8e9f-000000000a01/page/2").getStringExtra("issue-page"))
        assertTrue(open("https://www.ctinsider.example/about").selector!!.hasCategory(Intent.CATEGORY_APP_BROWSER))
    }

    /** What the launch screen starts for this link. */
    private fun open(link: String): Intent {
        Robolectric.buildActivity(LaunchActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup()
        Device.idleUntil(500) { false }
        return shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    }
}
