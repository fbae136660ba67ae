/*
 * Supplies the stored authorization value only when it uses the Basic scheme. A missing value, or
 * one such as "Bearer abc", yields null.
 */
package fi.selbenix.maggio.library.entitlements

import android.content.SharedPreferences

class PreferencesBasicAuthGateway(
    private val preferences: SharedPreferences
) : BasicAuthGateway {
    override fun getBasicAuth(): String? =
        preferences.getString("fi.selbenix.maggio.library.UserProfile.AUTH", null).takeIf {
            it?.startsWith("Basic ") == true
        }
}
