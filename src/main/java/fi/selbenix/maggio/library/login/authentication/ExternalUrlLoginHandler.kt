/*
 * The caller passes each incoming intent to checkLoginIntent. True means the intent was taken and
 * the check is under way; false means nothing was started. The answer is parsed on the download's
 * callback thread, and the profile is only touched on the main thread.
 */
package fi.selbenix.maggio.library.login.authentication

import android.content.Intent
import android.os.Handler
import android.os.Looper

import fi.selbenix.common.Log
import fi.selbenix.common.urldownload.URLDownload
import fi.selbenix.maggio.library.NativeRequestQueueProvider
import fi.selbenix.maggio.library.UserProfile

import org.json.JSONObject

import java.net.URL

/**
 * Sign-in through a link that opens the app with a "login_token" query parameter, handed over by
 * an external sign-in page. The token is checked with a POST to the login view's login_url; only
 * an answer of {"authenticated": true} signs the user in, under the answer's "username" marked as
 * an external sign-in.
 */
class ExternalUrlLoginHandler(
    private val userProfile: UserProfile,
    private val completion: (Boolean) -> Unit,
) {
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * True when the intent is such a link; completion then follows, on the main thread.
     */
    fun checkLoginIntent(intent: Intent?): Boolean {
        // An intent without the parameter, a null intent or one without data returns false at
        // once.
        val token = intent?.data?.getQueryParameter(TOKEN_PARAMETER) ?: return false
        // A login_url that is missing or not a valid URL counts as no URL.
        val loginUrl = userProfile.getAppConfig()?.loginViewConfiguration?.loginUrl?.let { runCatching { URL(it) }.getOrNull() }
        val queue = NativeRequestQueueProvider.getNativeRequestQueue()
        if (loginUrl == null || queue == null) {
            Log.warn("External login link, but no login URL")
            // Posted rather than called directly, so completion still comes after checkLoginIntent
            // has returned true.
            mainHandler.post { completion(false) }
            return true
        }
        val download = queue.urlDownloadFactory.downloadToMemory(loginUrl)
        download.requestMethod = URLDownload.RequestMethod.POST
        download.setRequestHeader("Authorization", "MaggioBearer $token")
        download.setListener(object : URLDownload.Listener() {
            override fun onCompletion(download: URLDownload, success: Boolean, error: Exception?) {
                // Answers other than 200, failed downloads and bodies that are not a JSON object
                // all become a null response, which reads as not signed in.
                val response = if (success && download.httpStatusCode == 200) {
                    try {
                        // Missing bytes are read as an empty body, which fails parsing and ends as
                        // null.
                        JSONObject(String(download.downloadedBytes ?: ByteArray(0), Charsets.UTF_8))
                    } catch (e: Exception) {
                        null
                    }
                } else null
                mainHandler.post {
                    val signedIn = response?.optBoolean("authenticated", false) == true
                    if (signedIn) {
                        // The token is stored first, then the user name with the fixed prefix; a
                        // missing username field gives the prefix followed by an empty string.
                        userProfile.setTokenAuthorization(token)
                        userProfile.userName = EXTERNAL_USERNAME_PREFIX + response!!.optString("username")
                    }
                    completion(signedIn)
                }
            }
        })
        queue.queueDownload(download)
        return true
    }

    private companion object {
        const val TOKEN_PARAMETER = "login_token"
        const val EXTERNAL_USERNAME_PREFIX = "fi.selbenix.maggio.library.UserProfile.extauth"
    }
}
