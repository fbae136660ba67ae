/*
 * Exchanges the current authorization token for a new one by POSTing to a fixed token-refresh
 * endpoint through the shared download queue. refresh builds the request from the identifier
 * provider and the profile's existing Authorization header, then queues it. Its listener parses
 * the body as JSON, takes refreshed_token and saves it to the UserProfile. Every failure path,
 * from building the URL to parsing the reply, ends in completion(false) instead of throwing.
 */
package fi.selbenix.maggio.library.io

import fi.selbenix.common.Log
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.urldownload.URLDownload
import fi.selbenix.maggio.library.UserProfile

import java.net.URL
import java.nio.charset.Charset

import org.json.JSONException
import org.json.JSONObject

class AuthorizationTokenRefresher(private val downloadQueue: IUrlDownloadQueue, private val userProfile: UserProfile, private val authorizationIdentifierProvider: () -> String) {

    /**
     * Returns null both for a null body and for text that is not valid JSON, so the caller treats
     * both as failure.
     */
    private fun getJSONResponse(download: String?): JSONObject? {
        try {
            return if (download != null) JSONObject(download) else null
        } catch (e: JSONException) {
            return null
        }
    }

    /**
     * getString throws when the key is missing, so a reply without refreshed_token yields null.
     */
    private fun getAuthToken(json: JSONObject?): String? {
        try {
            return if (json != null) json.getString("refreshed_token") else null
        } catch (e: JSONException) {
            return null
        }
    }


    fun refresh(completion: (Boolean) -> Unit) {
        val richieAuthToken: URL
        try {
            // Any exception from the provider or from URL parsing completes with false before
            // anything is queued.
            richieAuthToken = URL("https://appdata.vendor.example/auth/v1/refreshtoken?identifier=" + authorizationIdentifierProvider.invoke())
        } catch(e: Exception) {
            Log.error(e)
            completion(false)
            return
        }
        val download = downloadQueue.urlDownloadFactory.downloadToMemory(richieAuthToken)
        download.requestMethod = URLDownload.RequestMethod.POST
        // refresh with previous authorization key.
        if (userProfile.authorization != null) download.setRequestHeader("Authorization", userProfile.authorization)
        else {
            Log.error("There is no authorization to be refreshed")
            completion(false)
            return
        }
        download.setListener(object : URLDownload.Listener() {
            override fun onCompletion(download: URLDownload, success: Boolean, error: Exception?) {
                // Only 200 and 206 count; any other status gives false even when the download
                // itself reports success.
                if (success && (download.httpStatusCode == 200 || download.httpStatusCode == 206)) {
                    val token = getAuthToken(getJSONResponse(String(download.downloadedBytes, Charset.forName("UTF-8"))))
                    if (token != null) {
                        userProfile.setTokenAuthorization(token)
                        completion(true)
                    } else {
                        completion(false)
                    }
                } else {
                    completion(false)
                }
            }
        })
        downloadQueue.queueDownload(download)

    }
}
