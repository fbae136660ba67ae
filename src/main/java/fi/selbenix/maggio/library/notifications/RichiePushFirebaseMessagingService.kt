/*
 * Receives messages and token refreshes from Firebase Cloud Messaging and hands both to the shared
 * NotificationsManager, taken from its holder when the service is created.
 */
package fi.selbenix.maggio.library.notifications

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import fi.selbenix.common.utils.AndroidVersionUtils

class RichiePushFirebaseMessagingService : FirebaseMessagingService() {
    private val notificationsManager = NotificationsManagerHolder.notificationsManager

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        notificationsManager.processMessage(remoteMessage)
    }

    override fun onNewToken(token: String) {
        val preferences = AndroidVersionUtils.legacyPreferences(this)
        // The new token is saved before updateRegistration runs, which reads it back from
        // preferences.
        val previousToken = preferences.getString(TOKEN_KEY, null)
        preferences.edit().putString(TOKEN_KEY, token).apply()

        // A replaced token is marked for deregistration. For the first token the previous value is
        // null, and putting null removes the key, so nothing is marked.
        if (previousToken != token) {
            preferences.edit().putString(PENDING_FOR_DEREGISTER_TOKEN_KEY, previousToken).apply()
        }
        notificationsManager.updateRegistration()
    }

    companion object {
        const val TOKEN_KEY: String = "push_instance_token"
        const val PENDING_FOR_DEREGISTER_TOKEN_KEY: String = "pending_token"
    }
}
