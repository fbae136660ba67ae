/*
 * Sends an incoming activity Intent to the first opener that claims it, checking article, issue
 * bookmark, tab and external URL in that order. If none claims it, the Intent's extras go to the
 * notifications manager. The "intent-source" extra decides whether a tap is reported to analytics.
 * Each collaborator may be null; a null one makes its check yield null rather than true, so that
 * branch is skipped.
 */
package fi.selbenix.maggio.library.notifications

import android.content.Intent
import fi.selbenix.maggio.library.analytics.PushArticleTapInfo
import fi.selbenix.maggio.library.analytics.userDidTapAPushNotification
import fi.selbenix.maggio.library.ui.IntentSource

class ActivityIntentProcessor(
    private val notificationsManager: NotificationsManager?,
    private val intentArticleOpener: IntentArticleOpener?,
    private val intentIssueBookmarkOpener: IntentIssueBookmarkOpener?,
    private val intentUrlOpener: IntentUrlOpener?,
    private val intentTabOpener: IntentTabOpener?) {

    fun checkForNotificationData(intent: Intent) {
        val source = intent.getSerializableExtra("intent-source") as? IntentSource

        // Only in the article branch is the tap reported after opening finishes, with the success
        // flag and the publisher item ID, or "unknownId" when none is found.
        if (intentArticleOpener?.checkArticleFromIntent(intent) == true) {
            intentArticleOpener?.openArticleFromIntent(intent) { success ->
                val publisherItemId = intentArticleOpener?.getPublisherItemIdFromIntent(intent) ?: "unknownId"
                if (source == IntentSource.NOTIFICATION) {
                    userDidTapAPushNotification(PushArticleTapInfo(publisherItemId, success))
                }
            }
        } else if (intentIssueBookmarkOpener?.checkIssueBookmarkFromIntent(intent) == true) {
            intentIssueBookmarkOpener?.openIssueFromIntent(intent)
            if (source == IntentSource.NOTIFICATION) {
                userDidTapAPushNotification(null)
            }
        } else if (intentTabOpener?.checkTabIdFromIntent(intent) == true) {
            intentTabOpener?.openTabFromIntent(intent)
            if (source == IntentSource.NOTIFICATION) {
                userDidTapAPushNotification(null)
            }
        } else if (intentUrlOpener?.intentContainsExternalUrl(intent) == true) {
            intentUrlOpener?.openExternalUrlFromIntent(intent)
            if (source == IntentSource.NOTIFICATION) {
                userDidTapAPushNotification(null)
            }
        } else {
            // An Intent with no extras ends here without any processing or tap report.
            val bundle = intent.extras ?: return
            notificationsManager?.processMessage(bundle)
            // This branch reports a tap whenever the manager recognises the bundle as a
            // notification, whatever the intent-source extra says.
            if (notificationsManager?.checkNotificationFromBundle(bundle) == true) {
                userDidTapAPushNotification(null)
            }
        }
    }

}
