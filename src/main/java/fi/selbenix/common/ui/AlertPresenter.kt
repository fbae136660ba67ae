/*
 * Shows configured alerts as dialogs one after another. presentAlerts takes the first alert, and
 * that alert's callback recurses on the rest, so the chain ends when the list is empty. A
 * per-alert "lastshown" timestamp in SharedPreferences decides whether each alert is shown or
 * skipped, and it is updated on showing. ALWAYS_QUIT alerts end the process when tapped or
 * cancelled, instead of continuing the chain.
 */
package fi.selbenix.common.ui

import android.app.AlertDialog
import android.content.Context
import android.content.SharedPreferences
import fi.selbenix.common.CommonIntentLauncher
import fi.selbenix.common.appconfig.AlertDescription
import fi.selbenix.common.utils.AndroidVersionUtils
import java.util.Date

object AlertPresenter {
    private fun presentAlert(context: Context, preferences: SharedPreferences, description: AlertDescription, presentAlertsCallback: () -> Unit) {
        val packageManager = context.packageManager
        val packageName = context.packageName
        val versionCode = packageManager.getPackageInfo(packageName, 0).versionCode
        val maxVersion = description.maxVersion
        val key = "lastshown " + description.identifier
        val lastShown = preferences.getLong(key, 0)
        val now = Date().time
        // ALWAYS alerts reappear only after five minutes (300000 ms); for example, one last shown
        // four minutes ago is skipped.
        val isOkayToShowAlwaysAlert = description.nagType == AlertDescription.NagType.ALWAYS && now - lastShown > 5 * 60 * 1000
        val isOkayToShowOnceAlert = description.nagType == AlertDescription.NagType.ONCE && lastShown == 0L
        val isOkayToShowAlwaysQuitAlert = description.nagType == AlertDescription.NagType.ALWAYS_QUIT
        // A missing modified date counts as 0 and never forces a showing; a modified date after
        // the last showing re-shows the alert whatever its nag type.
        val isAlertModifiedAfterItWasShown = (description.modified?.time ?: 0L) > lastShown

        // Alerts whose maxVersion is below the installed version code are skipped before any nag
        // check.
        if (maxVersion != null && versionCode > maxVersion) {
            presentAlertsCallback()
        } else if (isOkayToShowAlwaysAlert || isOkayToShowOnceAlert || isOkayToShowAlwaysQuitAlert || isAlertModifiedAfterItWasShown) {
            showAlert(context, description, presentAlertsCallback)
            // The timestamp is written right after show() returns, not when the dialog closes.
            preferences.edit().putLong(key, now).apply()
        } else {
            presentAlertsCallback()
        }
    }

    fun presentAlerts(context: Context, alerts: List<AlertDescription>, preferencesName: String? = null) {
        val firstAlert = alerts.firstOrNull() ?: return
        val preferences = if (preferencesName != null) {
            context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE)
        } else {
            null
        }
        // Without a preferences name, the legacy preferences hold the timestamps.
        presentAlert(context, preferences ?: AndroidVersionUtils.legacyPreferences(context), firstAlert) {
            presentAlerts(context, alerts.drop(1), preferencesName)
        }
    }

    private fun showAlert(context: Context, description: AlertDescription, presentAlertsCallback: () -> Unit) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(description.title)
        builder.setItems(description.buttons.map { it.title }.toTypedArray()) { _, which ->
            val link = description.buttons[which].actionUrl
            if (link != null) {
                CommonIntentLauncher.openUrl(link.toString(), context)
            }
            if (description.nagType == AlertDescription.NagType.ALWAYS_QUIT) {
                System.exit(0)
            } else {
                presentAlertsCallback()
            }
        }
        builder.setOnCancelListener {
            if (description.nagType == AlertDescription.NagType.ALWAYS_QUIT) {
                System.exit(0)
            } else {
                presentAlertsCallback()
            }
        }
        builder.create().show()
    }
}
