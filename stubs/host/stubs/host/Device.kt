// Stand-in for the device's part in starting the app under Robolectric: it grants the
// install-time permissions the manifest asks for (as a device does on install), then creates the
// app through its own Application class. Runs need @LazyApplication(LazyLoad.ON).
package stubs.host

import android.Manifest
import android.app.Application
import androidx.test.platform.app.InstrumentationRegistry
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadow.api.Shadow

object Device {
    private val installPermissions = arrayOf(
        Manifest.permission.INTERNET,
        Manifest.permission.ACCESS_NETWORK_STATE,
        Manifest.permission.POST_NOTIFICATIONS,
    )

    fun startApp(): Application {
        val shadow = Shadow.extract<Any>(InstrumentationRegistry.getInstrumentation())
        shadow.javaClass.getDeclaredMethod("grantPermissions", Array<String>::class.java)
            .apply { isAccessible = true }
            .invoke(shadow, installPermissions)
        return RuntimeEnvironment.getApplication()
    }
}
