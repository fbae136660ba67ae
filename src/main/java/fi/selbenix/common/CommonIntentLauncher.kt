/*
 * Both methods build a view intent for the URL and start it through one helper, which adds the
 * new-task flag when the context is not an activity. When no app can take the intent, the failure
 * is only logged as a warning and the call returns normally.
 */
package fi.selbenix.common

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Opens URLs in other apps: openUrl lets the system pick the handler (browser, mail, phone...),
 * openUrlInExternalBrowser asks for a browser.
 */
object CommonIntentLauncher {
    @JvmStatic
    fun openUrl(url: String, context: Context) {
        start(context, Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    @JvmStatic
    fun openUrlInExternalBrowser(url: String, context: Context) {
        // The browsable category narrows the match to activities that accept being opened from a
        // web link.
        start(context, Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE))
    }

    private fun start(context: Context, intent: Intent) {
        // Outside an activity the intent needs a task of its own.
        if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Log.warn("No activity to open URL: ${intent.data}", e)
        }
    }
}
