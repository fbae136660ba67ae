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

/**
 * Shows a notification for an issue bookmark on the device.
 *
 * When user clicks the notification, the [PendingIntent] is sent to [LaunchActivity]
 * with the issue guid and page.
 */
class NotificationIssueBookmarkAlertPresenter(val context: Context) : PushNotificationDataHandler {

    override fun handleNotification(data: Map<String, String>) {
        // Data that yields no description posts no notification.
        val notificationDescription = NotificationIssueBookmarkDescription.create(data) ?: return

        val builder = NotificationCompat.Builder(
            context, context.getString(R.string.default_notification_channel_id)
        )

        builder.apply {
            setSmallIcon(R.drawable.issue_download_notification_small_icon)
            /**
             * The app name is used as the title
             */
            setContentTitle(
                context.getString(
                    context.applicationInfo.labelRes
                )
            )
            setContentText(notificationDescription.body)

            setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(notificationDescription.body)
            )
            // On Android 8.0 and later the channel's importance and sound take the place of this
            // priority and setSound.
            priority = NotificationCompat.PRIORITY_DEFAULT
            /**
             * Default notification sound
             */
            setSound(
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            )
            setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            setCategory(NotificationCompat.CATEGORY_RECOMMENDATION)
            /**
             * Click event needs to remove the notification when clicked
             */
            setAutoCancel(true)
        }

        /**
         * Intent for launching the app from the notification
         */
        val intent = Intent(context, LaunchActivity::class.java).apply {
            // NEW_TASK is needed to start from a non-activity context. CLEAR_TASK makes
            // LaunchActivity start fresh with these extras.
            flags = (
                    Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_CLEAR_TASK
                    )
            // These keys must match the ones IntentIssueBookmarkOpener reads with getString. It
            // treats the intent as a bookmark only when both are present.
            putExtra(
                "issue-guid",
                notificationDescription.issueGuid
            )
            putExtra(
                "issue-page",
                notificationDescription.issuePage
            )
        }

        /**
         * Unique request code so each notification gets its own PendingIntent
         * with its own extras.
         */
        val requestCode = System.currentTimeMillis().toInt()

        builder.setContentIntent(
            PendingIntent.getActivity(
                context,
                requestCode,
                intent,
                AndroidVersionUtils.immutableFlag()
            )
        )

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE)
                as NotificationManager

        val notification = builder.build()

        // A repeated identifier replaces the notification already shown with it.
        notificationManager.notify(
            notificationDescription.notificationIdentifier,
            notification
        )
    }

}
