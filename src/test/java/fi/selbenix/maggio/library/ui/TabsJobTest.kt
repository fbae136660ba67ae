/*
 * Opens the library three times on an edited copy of the stored app config and checks the
 * navigation each one builds: sliding tabs, a bottom bar of tab groups, and the menu drawer. Each
 * edit goes through open, which writes the whole config to the legacy preferences before building
 * a new library. The config object is changed in place, so every later open carries the earlier
 * edits.
 */
package fi.selbenix.maggio.library.ui

import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.ctinsider.newsapp.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.maggio.library.AppState
import fi.selbenix.maggio.library.MaggioStandalone
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.service.AppConfigUpdaterHolder
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import stubs.host.Device
import stubs.server.LocalServer

/**
 * The library's tabs follow the stored app config: sliding tabs titled and ordered as configured
 * with the first in front, a tap on a title switching pages; the bottom bar with one item per tab
 * group, switching groups; the menu drawer in menu mode.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class TabsJobTest {
    private val server = LocalServer.start()
    private lateinit var app: Application

    @After
    fun stopServer() = server.stop()

    @Test
    fun tabsFollowTheConfig() {
        app = Device.startApp()
        assertTrue(Device.idleUntil { MaggioStandalone.state == AppState.OK })
        // After another test in this JVM the state is OK already but the data is fresh: sync the config again.
        AppConfigUpdaterHolder.appConfigUpdater().syncAppConfig()
        assertTrue(Device.idleUntil { UserProfile.newInstance(app)!!.appConfig != null })
        val config = JSONObject(AndroidVersionUtils.legacyPreferences(app).getString(UserProfile.WHO_AM_I, null)!!)
        val tabs = config.getJSONArray("tabs_configuration").let { all -> (0 until all.length()).map { all.getJSONObject(it) } }
        // Keeps the more, front and _settings_ tabs and reverses their stored order, so the titles
        // below show that the order comes from the config.
        config.put("tabs_configuration", JSONArray(tabs.filter { it.optString("identifier") in listOf("more", "front", "_settings_") }.reversed()))
        // Drops the groups, so the first library is checked on its tabs alone.
        config.remove("tab_groups")

        // put returns the same object, so navigation_mode stays in config for the later opens
        // until it is set again.
        var library = open(config.put("navigation_mode", "tabbed"))
        val titles = texts(library.findViewById(R.id.m_sliding_tabs))
        assertEquals(listOf("More", "Front"), titles.take(2))
        val pager = library.findViewById<ViewPager>(R.id.m_viewpager)
        assertEquals(0, pager.currentItem)
        views(library.findViewById(R.id.m_sliding_tabs)).first { (it as? TextView)?.text == "Front" }.performClick()
        assertTrue(Device.idleUntil { pager.currentItem == 1 })
        // The pinned special tabs follow the configured ones; the third is the bookmarks tab, shown as an icon.
        val strip = views(library.findViewById(R.id.m_sliding_tabs)).first { (it as? TextView)?.text == "More" }.parent as ViewGroup
        // Index 2 in the strip holding the titles is the third tab, which shows an icon instead of
        // a title text.
        strip.getChildAt(2).performClick()
        assertTrue(Device.idleUntil { pager.currentItem == 2 })
        assertEquals("Bookmarks", pager.adapter!!.getPageTitle(2))
        // The bookmarks fragment sits in a child fragment manager of a library fragment, so one
        // level of children is searched.
        assertTrue(library.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.any { it is BookmarksFragment && it.isResumed })

        config.put("tab_groups", JSONArray("""[{"name": "Web", "icon": "web.png", "tabs": ["more", "front"]},
            {"name": "Settings", "icon": "settings.png", "tabs": ["_settings_"]}]"""))
        library = open(config.put("navigation_mode", "tabbed"))
        val bar = library.findViewById<BottomNavigationView>(R.id.m_bottom_navigation_bar)
        assertEquals(View.VISIBLE, bar.visibility)
        // There is one menu item per group, titled with the group name, in the configured order.
        assertEquals(listOf("Web", "Settings"), (0 until bar.menu.size()).map { bar.menu.getItem(it).title.toString() })
        // The view with id 1 in the bar is taken to be the Settings item; the wait below confirms
        // this by finding a resumed fragment that holds the settings page.
        bar.findViewById<View>(1).performClick()
        assertTrue(Device.idleUntil { library.supportFragmentManager.fragments.any { it.isResumed && it.childFragmentManager.fragments.any { f -> f is SettingsPageFragment } } })

        // Only navigation_mode changes here; the tab_groups set above are still in the config.
        library = open(config.put("navigation_mode", "menu"))
        assertNotNull(library.findViewById(R.id.m_tabs_menu_drawer))
        assertNull(library.findViewById(R.id.m_sliding_tabs))
    }

    /** Stores the config as the app config and opens the library on it. */
    private fun open(config: JSONObject): LibraryActivity {
        // commit writes synchronously, so the library built next reads this config.
        AndroidVersionUtils.legacyPreferences(app).edit().putString(UserProfile.WHO_AM_I, config.toString()).commit()
        val library = Robolectric.buildActivity(LibraryActivity::class.java).setup().get()
        // A condition that never holds lets the new library settle for the full 1_000 limit before
        // the caller looks at it.
        Device.idleUntil(1_000) { false }
        return library
    }

    /**
     * Lists v and then every descendant, each view before its children.
     */
    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /**
     * Returns the non-empty texts of every TextView under v in tree order, which is the order the
     * titles are compared in.
     */
    private fun texts(v: View) = views(v).mapNotNull { (it as? TextView)?.text?.toString() }.filter { it.isNotEmpty() }
}
