/*
 * Keeps the server-side push registration in step with the stored token, the user's enabled topics
 * and the installed app. The last reported token and topic list are held in memory, seeded from
 * preferences and config at construction, and compared on every updateRegistrationIfNeeded call. A
 * change is reported to analytics. The token is re-registered when it or the topics changed, when
 * the OS or app version differs from the one saved at the last registration, or when no sender id
 * was saved yet. A token that the messaging service marked as pending is then deregistered with an
 * empty topic list, and the mark is removed.
 */
package fi.selbenix.maggio.library.notifications

import android.app.Application
import android.content.Context
import android.os.Build
import fi.selbenix.common.Log
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.maggio.library.Librarian
import fi.selbenix.maggio.library.PushNotificationConfigProviderHolder
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.analytics.sendNotificationsSubscriptionStatus
import fi.selbenix.maggio.library.notifications.RichiePushFirebaseMessagingService.Companion.PENDING_FOR_DEREGISTER_TOKEN_KEY
import fi.selbenix.maggio.library.notifications.RichiePushFirebaseMessagingService.Companion.TOKEN_KEY
import fi.selbenix.maggio.library.notifications.config.PushNotificationsConfiguration
import fi.selbenix.maggio.library.notifications.settingsui.PushNotificationSettings
import fi.selbenix.maggio.library.util.AdsPrivateApi
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal class PushNotificationRegisterer(private val context: Context, application: Application) {
    /**
     * Guards the one-time analytics report made by sendInitialStatusIfNotSent for this instance.
     */
    private var initialStatusSentToAnalytics = false
    private val preferences = AndroidVersionUtils.legacyPreferences(context)
    private val pushNotificationConfigProvider = PushNotificationConfigProviderHolder.pushNotificationConfigProvider
    private val application: Application = application
    /**
     * Seeded from preferences, so a token already stored before this instance existed does not
     * count as changed on the first update unless the topics differ.
     */
    private var currentToken: String? = preferences.getString(TOKEN_KEY, null)
    private var currentActiveTopics: List<String> = pushNotificationConfigProvider?.pushNotificationConfig?.let {
        currentActiveTopicsFromConfig(it)
    } ?: emptyList()

    /**
     * Returns the ids of topics the user has enabled. A topic with a name is kept only while
     * user-visible notifications are on, while a nameless one needs only its own setting. For
     * example, topics a (no name, enabled) and b (named, enabled) give [a] when user-visible
     * notifications are off and [a, b] when they are on. No user profile or no topic list gives an
     * empty list, and null topics or ids are logged and skipped.
     */
    private fun currentActiveTopicsFromConfig(config: PushNotificationsConfiguration): List<String> {
        val userProfile = UserProfile.newInstance(context) ?: return emptyList()
        val pushNotificationSettings = PushNotificationSettings(userProfile, config)
        val userVisibleNotificationsEnabled = pushNotificationSettings.areUserVisiblePushNotificationsEnabled

        return config.topics?.mapNotNull { topic ->
            val topicId = topic?.id ?: run {
                Log.warn("null topic or null id found")
                null
            }
            if (topicId != null &&  pushNotificationSettings.isTopicEnabled(topicId) && (topic?.name == null || userVisibleNotificationsEnabled)) {
                topicId
            } else {
                null
            }
        } ?: emptyList()
    }

    private fun deregisterToken(
        token: String,
        appId: String,
        userAgent: String?,
        version: String,
        requestHandler: NotificationRequestHandler,
    ) {
        // Deregistration sends the registration fields minus the sender id, with an empty topics
        // array.
        val topics = JSONArray()
        val json = JSONObject()
        try {
            json.put("app_id", appId)
            json.put("firebase_registration_id", token)
            if (userAgent != null) {
                json.put("user_agent", userAgent)
            }
            json.put("topics", topics)
            json.put("version", version)
        } catch (e: JSONException) {
            Log.error(e)
            return
        }
        Log.info("Deregistering push notification topics for token '$token'")
        requestHandler.deregisterToken(json)
    }

    private fun registerToken(
        token: String,
        senderId: String,
        appId: String,
        userAgent: String?,
        topics: List<String>,
        version: String,
        requestHandler: NotificationRequestHandler,
    ) {
        // Topics become a JSON array of id strings in list order.
        val topicsJson = JSONArray(topics)
        val json = JSONObject()
        try {
            json.put("app_id", appId)
            json.put("firebase_registration_id", token)
            json.put("firebase_sender_id", senderId)
            if (userAgent != null) {
                json.put("user_agent", userAgent)
            }
            json.put("topics", topicsJson)
            json.put("version", version)
        } catch (e: JSONException) {
            Log.error(e)
            return
        }
        Log.info("Registering push notification topics '$topics' for token '$token'")
        requestHandler.registerToken(json)
    }

    private fun sendInitialStatusIfNotSent() {
        // The flag is set even when there is no token, so the report is attempted at most once per
        // instance; a failure is only logged.
        if (!initialStatusSentToAnalytics) {
            currentToken?.let {
                try {
                    sendNotificationsSubscriptionStatus(it, currentActiveTopics.toTypedArray())
                } catch (ex: Exception) {
                    Log.error("Error sending notification subscription status: ${ex.message}")
                }
            }
            initialStatusSentToAnalytics = true
        }
    }

    fun updateRegistrationIfNeeded() {
        // Runs before the config check, so the initial report is attempted even when no config is
        // available.
        sendInitialStatusIfNotSent()
        val token = preferences.getString(TOKEN_KEY, null)
        val pendingToken = preferences.getString(PENDING_FOR_DEREGISTER_TOKEN_KEY, null)
        val config = pushNotificationConfigProvider.pushNotificationConfig ?: return

        val appId = config.appId
        val userAgent = AdsPrivateApi.getUserAgentInstance().getUserAgent(application)
        val version = Librarian.getBuildVersion(context)
        val requestHandler = NotificationRequestHandler
        // The sender id comes from the string resource named gcm_defaultSenderId, looked up by
        // name at runtime.
        val senderId = context.getString(context.getResources().getIdentifier("gcm_defaultSenderId", "string", context.getPackageName()))

        val topics = currentActiveTopicsFromConfig(config)

        // Set when either the token or the active topic list differs from the last reported
        // values; the in-memory values are updated only when a token exists.
        val tokenChanged = (currentToken != token) || (currentActiveTopics != topics)
        if (tokenChanged && token != null) {
            sendNotificationsSubscriptionStatus(token, topics.toTypedArray())
            currentToken = token
            currentActiveTopics = topics
        }

        // These values record the conditions of the last registration. A stored OS version of 0
        // never equals SDK_INT, and a missing sender id also forces registration, so a first run
        // with a token always registers.
        val storedOsVersion = preferences.getInt("os_version", 0)
        val storedAppVersion = preferences.getString("app_version", null)
        val storedSenderId = preferences.getString("firebase_sender_id", null)
        val versionName = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        if (token != null && (tokenChanged || Build.VERSION.SDK_INT != storedOsVersion || versionName != storedAppVersion || storedSenderId == null)) {
            registerToken(token, senderId, appId, userAgent, topics, version, requestHandler)
            preferences.edit()
                .putInt("os_version", Build.VERSION.SDK_INT)
                .putString("app_version", versionName)
                .putString("firebase_sender_id", senderId)
                .apply()
        }

        // The pending token is removed after one deregistration attempt, whether or not a current
        // token exists.
        if (pendingToken != null) {
            deregisterToken(pendingToken, appId, userAgent, version, requestHandler)
            preferences.edit().remove(PENDING_FOR_DEREGISTER_TOKEN_KEY).apply()
        }
    }
}
