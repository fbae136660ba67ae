/*
 * Exposes the user's push configuration, lists the keys to keep from a tapped notification, and
 * builds the handler that routes push data to one of two presenters.
 */
package fi.selbenix.maggio.library.notifications

import android.content.Context
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.notifications.config.PushNotificationsConfiguration

/**
 * The push configuration of the current app config, and what handles the messages.
 */
class PushNotificationConfigProvider(private val userProfile: UserProfile) {
    /**
     * The configuration is read from the user profile on each access, so it always reflects the
     * profile's current value.
     */
    @get:JvmName("pushNotificationConfig")
    val pushNotificationConfig: PushNotificationsConfiguration?
        get() = userProfile.pushNotificationsConfiguration

    fun getPushNotificationConfig(): PushNotificationsConfiguration? = pushNotificationConfig

    /**
     * The keys copied from a tapped notification's extras into the data handled.
     */
    fun getPushNotificationDataKeys(): List<String> = listOf(
        "title",
        "body",
        "alert",
        NotificationAlertPresenter.KEY_PUBLISHER_ITEM_ID,
        NotificationAlertPresenter.KEY_EXTERNAL_BROWSER_URL,
        NotificationIssueBookmarkDescription.KEY_ISSUE_GUID,
        NotificationIssueBookmarkDescription.KEY_ISSUE_PAGE,
    )

    /**
     * Issue bookmark messages get the bookmark notification, all others the alert.
     */
    fun createPushNotificationDataHandler(context: Context): PushNotificationDataHandler {
        // Both presenters are created once per handler and reused for every message it handles.
        val alertPresenter = NotificationAlertPresenter(context)
        val bookmarkPresenter = NotificationIssueBookmarkAlertPresenter(context)
        return object : PushNotificationDataHandler {
            override fun handleNotification(data: Map<String, String>) =
                if (NotificationIssueBookmarkDescription.create(data) != null) {
                    bookmarkPresenter.handleNotification(data)
                } else {
                    alertPresenter.handleNotification(data)
                }
        }
    }
}
