/*
 * Shared helper for launching the sign-in screen for a result.
 */
package fi.selbenix.maggio.library.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import fi.selbenix.maggio.library.LibraryDeployment
import fi.selbenix.maggio.library.login.ui.LoginActivity
import fi.selbenix.maggio.library.preview.ui.AuthorLoginActivity

object ActivityHelpers {
    /** Sign-in requests use this code; the activities' onActivityResult match it. */
    const val REQUEST_CODE_SIGN_IN = 1

    /**
     * Starts sign-in for a result: the author login in preview deployments, the login screen
     * otherwise. uri names the issue to open after signing in.
     */
    @JvmStatic
    @JvmOverloads
    fun startSignInForResult(activity: Activity, uri: Uri? = null, extras: Bundle? = null) {
        // The deployment picks the screen on each call, not once.
        val activityClass = if (LibraryDeployment.isPreview()) AuthorLoginActivity::class.java else LoginActivity::class.java
        val intent = Intent(activity, activityClass)
        // A null uri leaves the intent without data; extras are copied in only when given.
        intent.data = uri
        extras?.let { intent.putExtras(it) }
        activity.startActivityForResult(intent, REQUEST_CODE_SIGN_IN)
    }
}
