// Stand-in for the device's part in running the app under Robolectric: it points the app's network
// at the local server replacement, grants the install-time permissions the manifest asks for (as a
// device does on install), creates the app through its own Application class, and runs the main
// looper. Runs need @LazyApplication(LazyLoad.ON). With SdCardSlot among a run's shadows the phone
// has an SD card: a second external storage volume, which sdCard() takes out and puts back. The phone's
// storage and card outlast the app's process: a later process (a new run) finds what the last one left.
package stubs.host

import android.Manifest
import android.app.Application
import android.content.Context
import android.os.Environment
import android.os.Looper
import androidx.test.platform.app.InstrumentationRegistry
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowContextImpl
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.util.TempDirectory
import stubs.server.LocalServer
import java.io.File
import java.nio.file.Path
import java.time.Duration

object Device {
    private val installPermissions = arrayOf(
        Manifest.permission.INTERNET,
        Manifest.permission.ACCESS_NETWORK_STATE,
        Manifest.permission.POST_NOTIFICATIONS,
    )

    fun startApp(): Application {
        // POST_NOTIFICATIONS is granted here with the others at start, while Android 13 and later
        // grant it only when the user accepts a runtime request.
        System.setProperty("cronet.stub.redirect", "http://127.0.0.1:${LocalServer.port}")
        val shadow = Shadow.extract<Any>(InstrumentationRegistry.getInstrumentation())
        shadow.javaClass.getDeclaredMethod("grantPermissions", Array<String>::class.java)
            .apply { isAccessible = true }
            .invoke(shadow, installPermissions)
        return RuntimeEnvironment.getApplication()
    }

    // Where the phone's storage (the app's data dir, shared storage, SD card) and the card's state are
    // kept when the app's process ends; Robolectric's temp directory, which lasts until the JVM exits.
    const val STORAGE = "stubs.host.storage"
    private const val SD_CARD_STATE = "stubs.host.sdcard"
    const val PROCESS_ENDED = "stubs.host.ended"

    /** In a later process of the app (a new sandbox), the storage is the last one's; returns whether there was one. */
    fun keepStorage(): Boolean {
        val storage = System.getProperty(STORAGE) ?: return false
        val temp = RuntimeEnvironment.getTempDirectory()
        temp.basePath.toFile().deleteRecursively()
        TempDirectory::class.java.getDeclaredField("basePath").apply { isAccessible = true }.set(temp, Path.of(storage))
        return true
    }

    /** Ends the app's process as the system kills it (its main looper runs no more); the phone's storage stays. */
    fun endProcess() {
        System.setProperty(STORAGE, RuntimeEnvironment.getTempDirectory().basePath.toString())
        System.setProperty(PROCESS_ENDED, "true")
    }

    private val sdCardRoot by lazy {
        RuntimeEnvironment.getTempDirectory().createIfNotExists("sdcard").toFile()
            .also { ShadowEnvironment.setExternalStorageState(it, System.getProperty(SD_CARD_STATE, Environment.MEDIA_MOUNTED)) }
    }

    /**
     * Puts the SD card in (mounted) or takes it out. Returns whether it took out a card that holds
     * the app's files: a process that holds them is killed then (by vold, on a phone).
     */
    fun sdCard(inserted: Boolean): Boolean {
        val state = if (inserted) Environment.MEDIA_MOUNTED else Environment.MEDIA_REMOVED
        val wasIn = Environment.getExternalStorageState(sdCardRoot) == Environment.MEDIA_MOUNTED
        System.setProperty(SD_CARD_STATE, state)
        ShadowEnvironment.setExternalStorageState(sdCardRoot, state)
        return wasIn && !inserted && File(sdCardRoot, "Android/data").walk().any { it.isFile }
    }

    /** The app's external files dirs: the built-in shared storage's, then the SD card's. */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    class SdCardSlot : ShadowContextImpl() {
        @RealObject
        private lateinit var context: Context

        /**
         * Unlike Android, whose list holds a null entry for a volume that isn't mounted, this
         * always adds the SD card's directory and creates it, even while the card is out.
         */
        @Implementation
        override fun getExternalFilesDirs(type: String?): Array<File> {
            val files = File(sdCardRoot, "Android/data/${context.packageName}/files")
            return super.getExternalFilesDirs(type) + (type?.let { File(files, it) } ?: files).apply { mkdirs() }
        }
    }

    /** Runs the main looper (and its delayed tasks) until the condition holds; false after the timeout. */
    fun idleUntil(timeoutMs: Long = 30_000, condition: () -> Boolean): Boolean {
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            looper.idleFor(Duration.ofMillis(50))
            if (condition()) return true
            Thread.sleep(20)
        }
        return false
    }
}
