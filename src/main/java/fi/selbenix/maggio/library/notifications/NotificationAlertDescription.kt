/*
 * Turns push data pairs into an alert description, with a notification id taken from task_id or
 * from the text.
 */
package fi.selbenix.maggio.library.notifications

/**
 * An alert from push data: its text and what a tap opens (an article or an external URL).
 */
data class NotificationAlertDescription(
    val title: String?,
    val body: String?,
    val publisherItemId: String?,
    val externalBrowserUrl: String?,
    val notificationIdentifier: Int,
) {
    companion object {
        /**
         * Null when the data has neither title nor body. Messages with the same task id replace
         * each other.
         */
        fun create(data: Map<String, String>): NotificationAlertDescription? {
            val title = data["title"]
            // The body falls back to the alert key.
            val body = data["body"] ?: data["alert"]
            if (title == null && body == null) {
                return null
            }
            // Without task_id, the id hashes title and body joined together. A missing part prints
            // as null, so title "Hi" with no body hashes "Hinull".
            return NotificationAlertDescription(
                title,
                body,
                data[NotificationAlertPresenter.KEY_PUBLISHER_ITEM_ID],
                data[NotificationAlertPresenter.KEY_EXTERNAL_BROWSER_URL],
                (data["task_id"] ?: "$title$body").hashCode(),
            )
        }
    }
}
