/*
 * Mirrors two stored user profile values, the publisher external user id and the username, into
 * LibraryAnalytics as external attributes. start loads the legacy preferences, registers a change
 * listener that resyncs both attributes whenever either key changes, and then syncs once so values
 * already stored are reported without waiting for a change. The preferences and listener are kept
 * in object state for the life of the process.
 */
package fi.selbenix.maggio.library.paywall

import android.content.Context
import android.content.SharedPreferences
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.maggio.library.event.LibraryAnalytics

object ExternalUserIdAndUsernameAnalytics {

    private var preferences: SharedPreferences? = null

    private var changeListener: SharedPreferences.OnSharedPreferenceChangeListener? = null

    private fun updateExternalUserIdInAnalytics() {
        val publisherExternalUserId =
            preferences?.getString("fi.selbenix.maggio.library.UserProfile.externalUserId", null)
        val username = preferences?.getString("fi.selbenix.maggio.library.UserProfile.USERNAME", null)
        when {
            // An empty or missing value removes the attribute instead of sending a blank one, so
            // clearing the preference also clears it from analytics.
            publisherExternalUserId?.isNotEmpty() == true -> LibraryAnalytics.addExternalAttributes(
                attributes = mapOf(
                    "PublisherExternalUserId" to publisherExternalUserId,
                ),
            )

            else -> LibraryAnalytics.removeExternalAttribute("PublisherExternalUserId")
        }
        when {
            username?.isNotEmpty() == true -> LibraryAnalytics.addExternalAttributes(
                attributes = mapOf(
                    "Username" to username,
                ),
            )

            else -> LibraryAnalytics.removeExternalAttribute("Username")
        }
    }

    fun start(context: Context) {
        preferences = AndroidVersionUtils.legacyPreferences(context)
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            if (key == "fi.selbenix.maggio.library.UserProfile.externalUserId" ||
                key == "fi.selbenix.maggio.library.UserProfile.USERNAME"
            ) {
                updateExternalUserIdInAnalytics()
            }
        }
        // SharedPreferences holds registered listeners weakly, so keeping the listener in this
        // field is what stops it from being garbage collected and silently ending the updates.
        changeListener = listener
        preferences?.registerOnSharedPreferenceChangeListener(listener)
        // Initial sync, needed because the listener only fires on later changes.
        updateExternalUserIdInAnalytics()
    }
}
