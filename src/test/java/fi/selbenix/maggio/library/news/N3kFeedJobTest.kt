/*
 * Starts the app against the local server, opens the library and waits until an n3k label shows a
 * feed title. It then reads the typeface of the first label found. Robolectric's legacy typeface
 * shadow records the font description the typeface was made from, so the family name is the font
 * file's name.
 */
package fi.selbenix.maggio.library.news

import android.view.View
import android.view.ViewGroup
import fi.selbenix.maggio.library.AppState
import fi.selbenix.maggio.library.MaggioStandalone
import fi.selbenix.maggio.library.ui.LibraryActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLegacyTypeface
import stubs.host.Device
import stubs.server.LocalServer

/**
 * With the shipped config's n3k layout, the first news tab lays out its feed's items with it, in
 * the asset pack's font.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class N3kFeedJobTest {
    /**
     * The server is started for each test instance and stopped after the test.
     */
    private val server = LocalServer.start()

    @After
    fun stopServer() = server.stop()

    @Test
    fun n3kFeedShowsTheItems() {
        val factory = NewsFeedProviderFactoryHolder.factory
        Device.startApp()
        // The factory captured before startup lets the wait end only when startup has installed a
        // new one.
        assertTrue(Device.idleUntil { MaggioStandalone.state == AppState.OK && NewsFeedProviderFactoryHolder.factory !== factory })
        val activity = Robolectric.buildActivity(LibraryActivity::class.java).setup().get()
        assertTrue(Device.idleUntil { views(activity.window.decorView).any { it is LabelWrapper && it.label.text.toString() == "Harbor reopens after storm" } })
        // The title style's font is the asset pack's.
        val title = views(activity.window.decorView).filterIsInstance<LabelWrapper>().first().label
        assertEquals("HeadlineSans.ttf", Shadow.extract<ShadowLegacyTypeface>(title.typeface).fontDescription.familyName)
    }

    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()
}
