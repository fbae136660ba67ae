/*
 * Posts JSON bodies to three paths under one base URL through the app's shared networking queue.
 * Each call returns once the request is queued and reports no result. Any exception raised while
 * building or queuing the request is logged, not thrown.
 */
package fi.selbenix.maggio.library.notifications

import fi.selbenix.common.Log
import fi.selbenix.common.urldownload.URLDownload
import fi.selbenix.editions.internal.io.AppdataNetworkingHolder
import org.json.JSONObject
import java.net.URL

/**
 * Sends registrations, deregistrations and delivery acknowledgements to the push server.
 */
object NotificationRequestHandler {
    private const val PUSH_SERVER_URL = "https://push.vendor.example/v1/"

    private fun post(path: String, json: JSONObject) {
        try {
            val networking = AppdataNetworkingHolder.INSTANCE.appdataNetworking
            // The path is appended straight onto the base, which ends in a slash, so "register"
            // makes the base URL plus "register".
            val download = networking.downloadToMemory(URL(PUSH_SERVER_URL + path)).apply {
                requestMethod = URLDownload.RequestMethod.POST
                setContentType("application/json")
                // The JSON text is sent as UTF-8 bytes.
                setBytesToUpload(json.toString().toByteArray(Charsets.UTF_8))
            }
            networking.queueDownload(download, true)
        } catch (e: Exception) {
            Log.error(e)
        }
    }

    fun registerToken(json: JSONObject) = post("register", json)

    fun deregisterToken(json: JSONObject) = post("deregister", json)

    fun acknowledge(json: JSONObject) = post("acknowledge", json)
}
