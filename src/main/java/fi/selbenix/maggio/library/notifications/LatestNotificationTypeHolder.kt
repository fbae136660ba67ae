/*
 * A process-wide holder for the kind of the latest push message. receivedData sets it and clear
 * resets it to null.
 */
package fi.selbenix.maggio.library.notifications

/**
 * What the last push message received pointed at, until cleared.
 */
object LatestNotificationTypeHolder {
    enum class Type { ARTICLE, ISSUE_BOOKMARK, EXTERNAL_URL, ALERT }

    var latestNotificationType: Type? = null
        private set

    fun receivedData(data: Map<String, String>) {
        latestNotificationType = when {
            // Order matters: an item id wins over bookmark keys, and a bookmark wins over an
            // external URL.
            data.containsKey(NotificationAlertPresenter.KEY_PUBLISHER_ITEM_ID) -> Type.ARTICLE
            NotificationIssueBookmarkDescription.create(data) != null -> Type.ISSUE_BOOKMARK
            data.containsKey(NotificationAlertPresenter.KEY_EXTERNAL_BROWSER_URL) -> Type.EXTERNAL_URL
            else -> Type.ALERT
        }
    }

    fun clear() {
        latestNotificationType = null
    }
}
