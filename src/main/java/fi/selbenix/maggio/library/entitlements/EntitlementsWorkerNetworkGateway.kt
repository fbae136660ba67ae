/*
 * Requests entitlements from the entitlements worker URL and returns the outcome as a Kovenant
 * promise. The public entitlements call builds a URLDownload through entitlementsRequest, which
 * adds credentials and timeouts. It then passes the download to the private overload, which wires
 * a completion listener to a deferred and queues the download. On success the promise carries the
 * parsed EntitlementsWorkerResponse together with the raw JSON text.
 */
package fi.selbenix.maggio.library.entitlements

import fi.selbenix.ads.interfaces.IAppdataNetworking
import fi.selbenix.common.urldownload.URLDownload
import java.net.URI
import java.net.URL
import nl.komponents.kovenant.Promise
import nl.komponents.kovenant.deferred

class EntitlementsWorkerNetworkGateway(
    private val entitlementsWorkerUrl: URL,
    private val appdataNetworking: IAppdataNetworking
) {
    fun entitlements(authentication: String?, refreshToken: String?, appAttestToken: String?): Promise<Pair<EntitlementsWorkerResponse, String>, Exception> =
        entitlements(entitlementsRequest(authentication, refreshToken, appAttestToken))

    private fun entitlementsRequest(authentication: String?, refreshToken: String?, appAttestToken: String?): URLDownload {
        val uri = entitlementsWorkerUrl.toURI()
        // The jwt parameter is added only when a refresh token exists and differs from the bearer
        // value. For example, a query a=1 becomes a=1&jwt=<token>, and a URL with no query gets
        // just jwt=<token>.
        val url = if (refreshToken != null && authentication != refreshToken) {
            val param = "jwt=${refreshToken}"
            val query = uri.query?.let { "$it&$param" } ?: param
            val newUri = URI(uri.scheme, uri.authority, uri.path, query, uri.fragment)
            newUri.toURL()
        } else {
            entitlementsWorkerUrl
        }

        return appdataNetworking.downloadToMemory(url).apply {
            authentication?.let { setBearerToken(it) }
            appAttestToken?.let { setRequestHeader("Authorization", it) }
            // Both timeouts are 15000 ms, that is 15 seconds.
            connectTimeout = 15000
            readTimeout = 15000
        }
    }

    private fun entitlements(entitlementsDownload: URLDownload): Promise<Pair<EntitlementsWorkerResponse, String>, Exception> {
        val deferred = deferred<Pair<EntitlementsWorkerResponse, String>, Exception>()

        // The listener is attached before queueing so the completion callback is in place when the
        // download finishes.
        entitlementsDownload.listener = object : URLDownload.Listener() {
            override fun onCompletion(download: URLDownload, success: Boolean, error: Exception?) {
                // A missing body rejects with the download error whatever the status code is.
                val responseAsJSONString = download.getResponseAsUTF8String() ?: run {
                    deferred.reject(Exception(error))
                    return
                }

                // Integer division keeps only the hundreds digit, so 200 to 299 count as success
                // (204/100 is 2), while 304/100 is 3 and rejects.
                if (download.httpStatusCode / 100 == 2) {
                    val response = EntitlementsWorkerResponse.response(responseAsJSONString)
                    if (response != null) {
                        deferred.resolve(Pair(response, responseAsJSONString))
                    } else {
                        deferred.reject(Exception("could not parse response"))
                    }
                } else {
                    deferred.reject(Exception(error))
                }
            }
        }

        appdataNetworking.queueDownload(entitlementsDownload, true)
        return deferred.promise
    }
}
