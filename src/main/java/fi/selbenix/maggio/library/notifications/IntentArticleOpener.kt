/*
 * Reads a publisher item id from an Intent's "publisher_item_id" extra and opens that article
 * through NewsArticleOpener as a push-notification navigation, showing a short toast when loading
 * fails.
 */
package fi.selbenix.maggio.library.notifications

import android.content.Context
import android.content.Intent
import android.widget.Toast
import fi.selbenix.maggio.library.news.NewsArticleOpener
import fi.selbenix.maggio.library.news.analytics.PageViewEventListener

class IntentArticleOpener(
    private val context: Context,
    private val newsArticleOpener: NewsArticleOpener,
) {
    /**
     * This only tests whether the id is present, so an empty string still counts as an article
     * intent.
     */
    fun checkArticleFromIntent(intent: Intent): Boolean {
        val publisherItemId = intent.extras?.getString("publisher_item_id")

        return publisherItemId != null
    }

    fun getPublisherItemIdFromIntent(intent: Intent): String? {
        return intent.extras?.getString("publisher_item_id")
    }

    fun openArticleFromIntent(intent: Intent, completion: ((Boolean) -> Unit)) {
        // Missing extras or a missing id end early by reporting false, so the caller still hears
        // back without an open being attempted.
        val extras = intent.extras ?: return completion(false)
        val publisherItemId = extras.getString("publisher_item_id") ?: return completion(false)

        newsArticleOpener.openArticleId(publisherItemId, null, PageViewEventListener.PageViewEventNavigationSource.PUSH_NOTIFICATION, false, true) { success ->
            if (!success) {
                Toast.makeText(context, "Unable to download article", Toast.LENGTH_SHORT).show()
            }

            completion(success)
        }
    }
}
