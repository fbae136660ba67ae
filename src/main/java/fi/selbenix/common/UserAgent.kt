/*
 * Gives text such as com.example.app/1.2 (Android 13; model name).
 */
package fi.selbenix.common

import android.content.Context
import android.os.Build

/**
 * The User-Agent sent with every request: app package and version, then the platform.
 */
object UserAgent {
    fun getUserAgent(context: Context): String {
        // A failed package lookup and a null version name both give unknown.
        val versionName = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: Exception) {
            null
        } ?: "unknown"
        return "${context.packageName}/$versionName (Android ${Build.VERSION.RELEASE}; ${Build.MODEL})"
    }
}
