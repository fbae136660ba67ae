/*
 * Completes a Kovenant deferred from a finished download of the verification endpoint. It resolves
 * with the parsed response and its raw body, or rejects with an exception. The body is parsed
 * against the purchase descriptions that were sent, since parsing needs the request content.
 */
package fi.selbenix.maggio.library.entitlements

import fi.selbenix.common.urldownload.URLDownload
import nl.komponents.kovenant.Deferred

// Class represents listener of iap-verify network response.
// It contains kovenant promise which will be resolved when
// on transaction completion.
internal class PurchasedProductsListener(
    private val iapVerifyDownload: Deferred<Pair<IapVerifyResponse, String>, Exception>,
    val requestContent: InAppPurchaseDescriptions
) : URLDownload.Listener() {
    /**
     * The body is checked first, so a missing body rejects the promise whatever the status.
     * Integer division maps 200–299 to 2, so 204 resolves while 404 gives 4 and rejects. Failures
     * wrap the download's exception as the cause.
     */
    override fun onCompletion(download: URLDownload, success: Boolean, exception: Exception?) {
        val responseString = download.responseAsUTF8String

        if (responseString == null) {
            iapVerifyDownload.reject(Exception(exception))
            return
        }

        if (download.httpStatusCode / 100 == 2) {
            val response = IapVerifyResponse.response(responseString, requestContent)
            if (response != null) {
                iapVerifyDownload.resolve(Pair(response, responseString))
            } else {
                iapVerifyDownload.reject(Exception("could not parse response"))
            }
        } else {
            iapVerifyDownload.reject(Exception(exception))
        }
    }
}
