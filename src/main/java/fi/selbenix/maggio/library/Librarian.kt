/*
 * Static helpers over logging, the uncaught exception handler, preferences and package info. Apart
 * from the preferences and the crash file, they keep no state.
 */
package fi.selbenix.maggio.library

import android.app.Application
import android.content.Context

import fi.selbenix.common.Log
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.maggio.library.standalone.BuildConfig

import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.util.Date
import java.util.UUID

/**
 * Error reporting, crash records and the app's identity towards its servers.
 */
object Librarian {
    private const val AUTHORIZATION_IDENTIFIER_KEY = "fi.selbenix.maggio.library.Librarian.AUTHORIZATION_IDENTIFIER"
    private const val CRASH_FILE = "last_crash.txt"

    @JvmStatic
    fun reportError(message: String, throwable: Throwable?) {
        if (throwable != null) Log.error(message, throwable) else Log.error(message)
    }

    /**
     * An uncaught exception is written to files/last_crash.txt before the default handler runs.
     */
    @JvmStatic
    fun setUpCrashReportSystem(application: Application) {
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        // The previous handler is kept and called last, so the platform's own crash handling still
        // runs after the record is written.
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            try {
                val trace = StringWriter().also { throwable.printStackTrace(PrintWriter(it)) }
                // writeText replaces the file, so it holds only the latest crash. The record is a
                // header with the date, the build version and the thread name, followed by the
                // stack trace.
                File(application.filesDir, CRASH_FILE).writeText("${Date()} ${getBuildVersion(application)} ${thread.name}\n$trace")
            } catch (e: Exception) {
                // A failed write is only logged, so the crash still reaches the previous handler.
                Log.error("Could not write the crash record", e)
            }
            previous?.uncaughtException(thread, throwable)
        }
    }

    /**
     * This install's identifier for token refreshes, made once.
     */
    @JvmStatic
    fun getAuthorizationIdentifier(context: Context): String {
        val preferences = AndroidVersionUtils.legacyPreferences(context)
        // The first call makes a random UUID and stores it with apply, and later calls read it
        // back.
        return preferences.getString(AUTHORIZATION_IDENTIFIER_KEY, null)
            ?: UUID.randomUUID().toString().also { preferences.edit().putString(AUTHORIZATION_IDENTIFIER_KEY, it).apply() }
    }

    @JvmStatic
    fun getBuildVersion(context: Context): String {
        val versionName = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: Exception) {
            null
        }
        // Gives the installed version name, or the build's own name when the lookup fails,
        // followed by the version code in brackets.
        return "${versionName ?: BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})"
    }
}
