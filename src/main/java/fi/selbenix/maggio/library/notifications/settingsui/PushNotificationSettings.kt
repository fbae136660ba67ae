/*
 * Works out whether each push topic is on by putting the user's stored overrides over each
 * configured topic's autoEnable default, and passes the master push switch straight through to
 * UserProfile. A read looks up the topic by id, while a write copies the override map, sets one
 * entry and stores the whole map back.
 */
package fi.selbenix.maggio.library.notifications.settingsui

import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.notifications.config.PushNotificationTopic
import fi.selbenix.maggio.library.notifications.config.PushNotificationsConfiguration

import java.util.LinkedHashMap

class PushNotificationSettings(
    private val userProfile: UserProfile,
    private val pushNotificationConfig: PushNotificationsConfiguration
) {
    private fun topicWithIdentifier(id: String): PushNotificationTopic? {
        return pushNotificationConfig.topics.firstOrNull {
            it.id == id
        }
    }

    var areUserVisiblePushNotificationsEnabled: Boolean
        get() {
            return userProfile.areUserVisiblePushNotificationsEnabled()
        }
        set(value) {
            userProfile.setAreUserVisiblePushNotificationsEnabled(value)
        }

    fun isTopicEnabled(id: String): Boolean {
        // An id missing from the configuration reads as off even if an override is stored for it.
        val topic = topicWithIdentifier(id) ?: return false
        // For example, autoEnable true with no override gives true, and a stored false override
        // gives false.
        return userProfile.pushTopicEnableOverrides()?.get(topic.id) ?: topic.autoEnable
    }

    fun setTopicEnabled(id: String, enabled: Boolean) {
        // Copying into a new mutable map leaves the profile's returned map untouched; the id is
        // not checked against the configuration.
        val topicEnableOverrides = (userProfile.pushTopicEnableOverrides() ?: LinkedHashMap()).toMutableMap()
        topicEnableOverrides[id] = enabled
        userProfile.setPushTopicEnableOverrides(topicEnableOverrides)
    }
}
