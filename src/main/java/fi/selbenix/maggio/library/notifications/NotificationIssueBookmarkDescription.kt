/*
 * Turns push data that names an issue and a page into a bookmark description with a notification
 * id.
 */
package fi.selbenix.maggio.library.notifications

/**
 * A push that points at a page of an issue.
 */
data class NotificationIssueBookmarkDescription(
    val body: String,
    val issueGuid: String,
    val issuePage: String,
    val notificationIdentifier: Int,
) {
    companion object {
        /**
         * These keys are also in the list that PushNotificationConfigProvider copies from a tapped
         * notification's extras.
         */
        const val KEY_ISSUE_GUID = "issue-guid"
        const val KEY_ISSUE_PAGE = "issue-page"

        /**
         * Null unless the data names both the issue and the page.
         */
        fun create(data: Map<String, String>): NotificationIssueBookmarkDescription? {
            val issueGuid = data[KEY_ISSUE_GUID] ?: return null
            val issuePage = data[KEY_ISSUE_PAGE] ?: return null
            // The body falls back to alert, then to an empty string. Without task_id, guid "g1"
            // and page "5" give the hash of "g1/5".
            return NotificationIssueBookmarkDescription(
                data["body"] ?: data["alert"] ?: "",
                issueGuid,
                issuePage,
                (data["task_id"] ?: "$issueGuid/$issuePage").hashCode(),
            )
        }
    }
}
