/*
 * Switches the preview build between author accounts: the chosen account's server and app id are
 * held in companion fields, the stored config and ETags are dropped, and a fresh config sync is
 * started; cleanUp clears the same fields and config.
 */
package fi.selbenix.maggio.library.preview.util

import android.app.Activity

import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.io.AppConfigUpdate
import fi.selbenix.maggio.library.preview.model.Account
import fi.selbenix.maggio.library.service.AppConfigUpdaterHolder

/**
 * Preview build: the author's chosen account decides whose app config is previewed. AppConfigUpdate
 * writes the account's server and app id into every config it stores.
 */
class AuthorUtils(private val userProfile: UserProfile?) {
    fun interface SwitchAccountCallback {
        fun onResult(ok: Boolean)
    }

    /**
     * Loads the chosen account's app config; ok tells whether it is stored now.
     */
    fun switchSelectedAccount(activity: Activity, account: Account, callback: SwitchAccountCallback) {
        previewId = account.server
        richieAppId = account.richieAppId
        // With the ETags and stored config gone first, the sync fetches the new account's config
        // instead of keeping the previous one as not modified.
        userProfile?.clearETags()
        AppConfigUpdate.INSTANCE.cleanAppConfigWithoutNotifying()
        AppConfigUpdaterHolder.appConfigUpdater().syncAppConfig { ok ->
            if (!activity.isFinishing) callback.onResult(ok)
        }
    }

    companion object {
        @JvmStatic
        var previewId: String? = null

        @JvmStatic
        var richieAppId: String? = null

        /**
         * Forgets the account, its app config and the stored sign-in response.
         */
        @JvmStatic
        fun cleanUp(activity: Activity) {
            previewId = null
            richieAppId = null
            AppConfigUpdate.INSTANCE.cleanAppConfigWithoutNotifying()
            UserProfile.newInstance(activity)?.setString("preview.authResponse", null)
        }
    }
}
