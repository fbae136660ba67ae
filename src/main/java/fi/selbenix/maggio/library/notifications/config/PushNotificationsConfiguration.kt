package fi.selbenix.maggio.library.notifications.config

import com.google.gson.annotations.SerializedName

/**
 * The app config's push_notifications part. Every field has a default so that Gson uses the
 * no-argument constructor and missing keys keep them.
 */
class PushNotificationsConfiguration(
    @SerializedName("app_id") val appId: String = "",
    @SerializedName("topics") val topics: Array<PushNotificationTopic> = arrayOf(),
    @SerializedName("topics_description") val topicsDescription: String = "",
)
