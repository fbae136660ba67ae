/*
 * Restarts the app from its launch screen.
 */
package fi.selbenix.maggio.library

import android.app.Activity
import android.content.Intent

import fi.selbenix.maggio.library.ui.LaunchActivity

object AppUtils {
    /**
     * Starts the app over from the launch screen in a new task, closing every open screen. A
     * launch that waited for a missing SD card runs again.
     */
    @JvmStatic
    fun restartApp(activity: Activity) {
        // start acts only when the launch never ran or stopped for a missing SD card; otherwise
        // this call does nothing.
        UserProfile.newInstance(activity)?.let { MaggioStandalone.start(activity.application, it) }
        val intent = Intent(activity, LaunchActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        activity.startActivity(intent)
        // Closes this activity and every activity below it in the task that shares its affinity.
        activity.finishAffinity()
    }
}
