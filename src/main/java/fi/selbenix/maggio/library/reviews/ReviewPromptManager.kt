/*
 * Decides when to ask the user for a store review and shows the dialog. opportunityToDisplayPrompt
 * first enforces the minimum days since the last prompt. It then shows the prompt when enough
 * recent launches or enough read issues are counted by ReviewPromptTracker. A shown prompt is
 * recorded with the tracker so the spacing rule applies next time, and the positive button opens
 * the store page for this package.
 */
package fi.selbenix.maggio.library.reviews

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import fi.selbenix.common.Log
import fi.selbenix.editions.internal.util.LocaleContext
import fi.selbenix.editions.internal.util.LocaleContextHolder
import fi.selbenix.maggio.library.model.AppInfoProviderHolder

import java.util.Calendar

class ReviewPromptManager(
    private val config: ReviewPromptConfig,
    sharedPreferences: SharedPreferences
) {
    private val localeContext: LocaleContext = LocaleContextHolder.INSTANCE.localeContext

    /**
     * The tracker receives twice the configured launch count, for example 10 when times is 5.
     */
    val tracker: ReviewPromptTracker = ReviewPromptTracker(
        config.appLaunches.times * 2,
        sharedPreferences
    )

    private fun onPromptButtonClick(context: Context, dialog: DialogInterface, which: Int) {
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> {
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + context.packageName)
                )
                try {
                    ContextCompat.startActivity(context, intent, null)
                } catch (e: ActivityNotFoundException) {
                    Log.error("Unable to open play store for review")
                }
                dialog.dismiss()
            }
            DialogInterface.BUTTON_NEGATIVE -> dialog.dismiss()
        }
    }

    private fun showPrompt(context: Context) {
        val clickListener = DialogInterface.OnClickListener { dialog, which ->
            onPromptButtonClick(context, dialog, which)
        }
        // The placeholder becomes the app name, or is removed when no app info provider is set.
        val title = config.textConfig.title.replace("{{appname}}", AppInfoProviderHolder.appInfoProvider?.appName ?: "")
        val message = config.textConfig.message
        val yesText = config.textConfig.yesText
        val noText = config.textConfig.noText
        val builder = AlertDialog.Builder(context)
            .setTitle(title).setMessage(message)
            .setPositiveButton(yesText, clickListener)
            .setNegativeButton(noText, clickListener)
        try {
            builder.create().show()
            // The prompt is recorded only if show() did not throw, so a failed dialog does not
            // start the spacing period.
            tracker.onPromptRequested()
        } catch (e: Exception) {
            Log.error("Error trying to show the review prompt")
        }
    }

    fun opportunityToDisplayPrompt(activity: Context) {
        tracker.lastPromptDate?.also { lastPromptDate ->
            val limitDate = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -config.minimumDaysBetweenPrompts) }
            // With a 30-day minimum, a prompt 10 days ago is after the limit date and ends the
            // check here.
            if (lastPromptDate > limitDate.time) return
        }

        val previousAppLaunches = tracker.getAppLaunches()
        // Keep only the last `times` launches; with 7 stored and times 3, the last three remain.
        val withinEnoughTimesLaunched = if (previousAppLaunches.size > config.appLaunches.times) {
            previousAppLaunches.subList(previousAppLaunches.size - config.appLaunches.times, previousAppLaunches.size)
        } else {
            previousAppLaunches
        }
        val firstLaunch = withinEnoughTimesLaunched.firstOrNull()
        val hasQualifiedAppLaunches = firstLaunch?.let {
            val limitDate = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -config.appLaunches.periodDays) }
            // With times 3 and periodDays 7, three kept launches whose first is 5 days old
            // qualify, but a first one 9 days old does not; no launches gives null.
            withinEnoughTimesLaunched.size >= config.appLaunches.times && firstLaunch >= limitDate.time
        }

        // A null launch result counts as not qualified, while the issues-read threshold can still
        // trigger the prompt on its own.
        if (hasQualifiedAppLaunches == true || tracker.issuesRead >= config.editionsIssuesRead) {
            showPrompt(activity)
        }
    }

    companion object {
        /**
         * Shared instance, null until some code assigns it.
         */
        var configuredInstance: ReviewPromptManager? = null
    }
}
