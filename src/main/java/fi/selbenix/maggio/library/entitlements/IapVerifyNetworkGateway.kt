/*
 * Wraps one verify request in a Kovenant promise. The purchase descriptions are sent as UTF-8 JSON
 * in a POST body. A PurchasedProductsListener, given the deferred and the descriptions, settles
 * the promise when the download finishes.
 */
package fi.selbenix.maggio.library.entitlements

import fi.selbenix.ads.interfaces.IAppdataNetworking
import fi.selbenix.common.urldownload.URLDownload
import nl.komponents.kovenant.Promise
import nl.komponents.kovenant.deferred
import java.net.URL

/**
 * Posts the purchase descriptions to the IAP verify service; the promise resolves with the parsed
 * answer and its raw body.
 */
internal class IapVerifyNetworkGateway(
    private val iapVerifyUrl: URL,
    private val appdataNetworking: IAppdataNetworking,
) {
    fun purchasedProducts(descriptions: InAppPurchaseDescriptions): Promise<Pair<IapVerifyResponse, String>, Exception> {
        val deferred = deferred<Pair<IapVerifyResponse, String>, Exception>()
        val download = appdataNetworking.downloadToMemory(iapVerifyUrl).apply {
            requestMethod = URLDownload.RequestMethod.POST
            setContentType("application/json")
            setBytesToUpload(descriptions.jsonRepresentation().toByteArray(Charsets.UTF_8))
            listener = PurchasedProductsListener(deferred, descriptions)
        }
        // The request is queued only after its method, body and listener are all set, so it goes
        // out complete.
        appdataNetworking.queueDownload(download, true)
        return deferred.promise
    }
}
