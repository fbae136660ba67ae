/*
 * Opens the user's email app with a message to support whose body is the app info provider's text.
 * Nothing happens when no provider is set. If no app can handle the intent, the exception is
 * swallowed and nothing is sent.
 */
package fi.selbenix.maggio.library.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

import fi.selbenix.maggio.library.model.AppInfoProviderHolder

class DebugInfoSender(private val context: Context) {

    fun sendDebugInfo() {
        AppInfoProviderHolder.appInfoProvider?.toString()?.let {
            val emailIntent = Intent(Intent.ACTION_SENDTO)
            emailIntent.type = "message/rfc822"
            emailIntent.data = Uri.parse("mailto:support@vendor.example")
            emailIntent.putExtra(Intent.EXTRA_EMAIL, "support@vendor.example")
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Send debug info to developer")
            emailIntent.putExtra(Intent.EXTRA_TEXT, it)
            // NEW_TASK lets the activity start from a non-activity context, such as the
            // application context.
            emailIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            try {
                context.startActivity(emailIntent)
            } catch (e: ActivityNotFoundException) {
                // No email app is installed; nothing is sent.
            }
        }
    }

}
