/*
 * Reads the app label, package name and version once, at construction. A signed-in flag is kept
 * current by callers through setSignedIn. toString joins these with the OS version and device
 * model into a multi-line debug text.
 */
package fi.selbenix.maggio.library.model

import android.content.Context
import android.os.Build

/**
 * What the app tells about itself: its name, and the debug info text that toString gives.
 */
class AppInfoProvider(context: Context) {
    val appName: String = context.applicationInfo.loadLabel(context.packageManager).toString()
    private val packageName = context.packageName
    /**
     * If the lookup fails for any reason, the version stays null and toString prints it as "null".
     */
    private val versionName: String? = try {
        context.packageManager.getPackageInfo(packageName, 0).versionName
    } catch (e: Exception) {
        null
    }
    private var signedIn = false

    fun setSignedIn(signedIn: Boolean) {
        this.signedIn = signedIn
    }

    override fun toString(): String =
        "App: $appName ($packageName)\nVersion: $versionName\n" +
            "Android: ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})\n" +
            "Device: ${Build.MANUFACTURER} ${Build.MODEL}\nSigned in: $signedIn"
}
