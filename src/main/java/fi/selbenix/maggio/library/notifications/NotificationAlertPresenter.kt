/*
 * Turns push data into a system notification whose tap relaunches LaunchActivity in a fresh task.
 * The launch intent carries the publisher item id and external URL as extras for the intent
 * openers to read back. NotificationAlertDescription.create parses the map, and a null result
 * means no notification is posted.
 */
package fi.selbenix.maggio.library.notifications

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import androidx.core.app.NotificationCompat
import com.ctinsider.newsapp.R
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.maggio.library.ui.LaunchActivity

class NotificationAlertPresenter(val context: Context) : PushNotificationDataHandler {
    companion object {
        /**
         * IntentUrlOpener reads this same key back from the launch intent.
         */
        const val KEY_EXTERNAL_BROWSER_URL = "external_browser_url"
        const val KEY_PUBLISHER_ITEM_ID = "publisher_item_id"
    }

    override fun handleNotification(data: Map<String, String>) {
        val notificationDescription = NotificationAlertDescription.create(data) ?: return

        val builder = NotificationCompat
            .Builder(context, context.getString(R.string.default_notification_channel_id))
        builder.setSmallIcon(R.drawable.issue_download_notification_small_icon)
        builder.setContentTitle(notificationDescription.title)

        builder.priority = NotificationCompat.PRIORITY_DEFAULT
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))

        // Body text and the expanded style are set only when a body exists; otherwise only the
        // title shows.
        notificationDescription.body?.let { body ->
            builder.setContentText(body)
            builder.setStyle(NotificationCompat.BigTextStyle().bigText(body))
        }

        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        builder.setCategory(NotificationCompat.CATEGORY_RECOMMENDATION)
        builder.setAutoCancel(true)

        val intent = Intent(this.context, LaunchActivity::class.java)
        // NEW_TASK together with CLEAR_TASK starts LaunchActivity in a fresh task that replaces
        // any existing one.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK

        notificationDescription.publisherItemId?.let {
            intent.putExtra(KEY_PUBLISHER_ITEM_ID, it)
        }

        notificationDescription.externalBrowserUrl?.let {
            intent.putExtra(KEY_EXTERNAL_BROWSER_URL, it)
        }

        // The request code comes from the current time, so notifications posted at different
        // moments get separate PendingIntents with their own extras.
        val requestCode = System.currentTimeMillis().toInt()
        builder.setContentIntent(
            PendingIntent.getActivity(
                this.context,
                requestCode,
                intent,
                AndroidVersionUtils.immutableFlag()
            )
        )

        val notificationManager = this.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Posting with an identifier already in use replaces the earlier notification with that
        // id.
        notificationManager.notify(notificationDescription.notificationIdentifier, builder.build())
    }
}
