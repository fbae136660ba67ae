package fi.selbenix.maggio.library

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.webkit.WebView

import fi.selbenix.common.Log

/**
 * A test install is marked by a JWT handed to the launch screen in a link's "jwt" query
 * parameter; the token is only kept, it grants nothing. Debug mode (web content debugging) is on
 * in debuggable builds only: nothing here can check a token's signature, so a kept token doesn't
 * turn it on.
 */
object DebugMode {
    private const val JWT_KEY = "fi.selbenix.maggio.library.DebugMode.JWT"

    /**
     * True when this intent brought a JWT; it is stored, and the caller asks for a restart.
     */
    @JvmStatic
    fun didReceiveJwt(preferences: SharedPreferences, intent: Intent?): Boolean {
        val jwt = intent?.data?.getQueryParameter("jwt")
        if (jwt.isNullOrEmpty()) {
            return false
        }
        preferences.edit().putString(JWT_KEY, jwt).commit()
        return true
    }

    @JvmStatic
    fun setDebugModeIfNeeded(context: Context, preferences: SharedPreferences) {
        val debuggable = context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        if (debuggable) {
            Log.info("Debug mode on")
            WebView.setWebContentsDebuggingEnabled(true)
        }
    }
}
