/*
 * Reads the external browser URL from launch-intent extras, using the key that
 * NotificationAlertPresenter writes, and hands it to CommonIntentLauncher.openUrl. A missing
 * bundle or key makes the check false and turns the open into a no-op.
 */
package fi.selbenix.maggio.library.notifications

import android.content.Context
import android.content.Intent
import fi.selbenix.common.CommonIntentLauncher

class IntentUrlOpener(private val context: Context) {

    fun intentContainsExternalUrl(intent: Intent): Boolean {
        return intent.extras?.containsKey(NotificationAlertPresenter.KEY_EXTERNAL_BROWSER_URL) ?: false
    }

    fun openExternalUrlFromIntent(intent: Intent) {
        val extras = intent.extras ?: return
        val url = extras.getString(NotificationAlertPresenter.KEY_EXTERNAL_BROWSER_URL) ?: return
        CommonIntentLauncher.openUrl(url, context)
    }

}
