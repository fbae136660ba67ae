/*
 * Plants a file in the old asset pack folder before the app is ready, then forces a full config
 * sync. It checks that the file moved to the new root and that the served pack's HTML and font are
 * readable. The old file must exist before the sync, as the migration is expected to run as part
 * of it.
 */
package fi.selbenix.maggio.library.assetpacks

import fi.selbenix.maggio.library.AppState
import fi.selbenix.maggio.library.MaggioStandalone
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.service.AppConfigUpdaterHolder
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import stubs.host.Device
import stubs.server.LocalServer

/**
 * The config's asset pack downloads with the config and serves its HTML and font; packs left in
 * the old cache folder move to the files folder first.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class AssetPackJobTest {
    private val server = LocalServer.start()

    @After
    fun stopServer() = server.stop()

    @Test
    fun packDownloadsAndOldDataMigrates() {
        val app = Device.startApp()
        val old = File(AssetPackDownloader.oldAssetPackRootFolder(app), "old-pack/paywall.html")
        old.parentFile!!.mkdirs()
        old.writeText("old")
        assertTrue(Device.idleUntil { MaggioStandalone.state == AppState.OK })
        // A config sync that downloads the config goes through the migration and the pack download.
        UserProfile.newInstance(app)!!.clearETags()
        // Null until the sync callback runs. Only that it ran is checked, not its value.
        var synced: Boolean? = null
        AppConfigUpdaterHolder.appConfigUpdater().syncAppConfig { synced = it }
        assertTrue(Device.idleUntil { synced != null })

        // Moved, not copied: the file is gone from the old root and present with the same content
        // under the new one.
        assertFalse(old.exists())
        assertEquals("old", File(AssetPackDownloader.assetPackRootFolder(app), "old-pack/paywall.html").readText())
        val pack = AssetPackHolder.assetPack!!
        assertTrue(String(pack.getDataFile("paywall.html")!!).contains("Subscribe to keep reading"))
        assertTrue(pack.fontFile("HeadlineSans")!!.length() > 0)
    }
}
