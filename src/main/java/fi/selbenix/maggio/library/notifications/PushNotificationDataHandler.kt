/*
 * A callback that receives a push message's string pairs.
 */
package fi.selbenix.maggio.library.notifications

/**
 * Acts on the data pairs of a push message.
 */
interface PushNotificationDataHandler {
    fun handleNotification(data: Map<String, String>)
}
