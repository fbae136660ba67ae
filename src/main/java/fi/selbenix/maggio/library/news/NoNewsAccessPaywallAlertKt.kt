/*
 * Shows a cancelable alert saying the user has no news access. It uses the configured title and
 * text, or localized defaults when there is none. An optional neutral sign-in button calls the
 * login callback.
 */
@file:JvmName("NoNewsAccessPaywallAlertKt")

package fi.selbenix.maggio.library.news

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.ctinsider.newsapp.R
import fi.selbenix.common.Log
import fi.selbenix.editions.internal.util.LocaleContext
import fi.selbenix.maggio.library.model.NoNewsAccessPaywallConfiguration
import fi.selbenix.maggio.library.ui.SignInCallbacks

fun showNoNewsAccessPaywallAlert(
    context: Context,
    localeContext: LocaleContext,
    configuration: NoNewsAccessPaywallConfiguration?,
    showSignInButton: Boolean,
    callbacks: SignInCallbacks?
) {
    val alertBuilder = AlertDialog.Builder(context)
    // Title and message fall back independently, so a configuration with only a title still gets
    // the default message.
    val title = configuration?.title ?: localeContext.getString(R.string.ui_news_no_access_title)
    val message = configuration?.text ?: localeContext.getString(R.string.ui_news_no_access_message)

    alertBuilder.setTitle(title)
    alertBuilder.setMessage(message)
    alertBuilder.setCancelable(true)

    if (showSignInButton) {
        // A null callbacks makes the button just close the dialog.
        alertBuilder.setNeutralButton(localeContext.getString(R.string.ui_login_sign_in)) { _: DialogInterface, _: Int -> callbacks?.showLogin() }
    }
    // A failure creating or showing the dialog is logged rather than thrown, so the caller carries
    // on without it.
    try {
        alertBuilder.create().show()
    }
    catch (e: Exception){
        Log.error(e)
    }
}
