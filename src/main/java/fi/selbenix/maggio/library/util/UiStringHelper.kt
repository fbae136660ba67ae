package fi.selbenix.maggio.library.util

import com.ctinsider.newsapp.R

import fi.selbenix.editions.internal.util.LocaleContext
import fi.selbenix.maggio.library.UserProfile

/**
 * If the profile, its app config, the login configuration or its title is null, the string falls
 * back to the sign-in button string resource.
 */
object UiStringHelper {
    /**
     * The sign-in view's title from the app config, else the app's own.
     */
    @JvmStatic
    fun getSignInTitle(localeContext: LocaleContext, userProfile: UserProfile?): String =
        userProfile?.getAppConfig()?.loginViewConfiguration?.title
            ?: localeContext.getString(R.string.ui_sign_in_button_title)
}
