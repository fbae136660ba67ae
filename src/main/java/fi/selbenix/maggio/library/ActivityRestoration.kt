/*
 * Lets an activity, given its saved state, detect that it was restored into a process whose launch
 * has not finished.
 */
package fi.selbenix.maggio.library

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import fi.selbenix.maggio.library.ui.LaunchActivity

/**
 * A screen restored after the process was killed finds the app state not OK: it hands over to the
 * launch screen, which loads the app again, and closes.
 */
fun Activity.startLaunchActivityIfNeeded(savedInstanceState: Bundle?) {
    // A fresh start with no saved state, or a finished launch, leaves the activity alone.
    if (savedInstanceState == null || MaggioStandalone.state == AppState.OK) {
        return
    }
    // CLEAR_TASK together with NEW_TASK empties the task, so no other restored screen stays behind
    // the launch screen.
    startActivity(Intent(this, LaunchActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
    finish()
}
