/*
 * Adapts a Cronet UrlRequest to Cancelable, so URLDownload can stop it through setNetworkRequest
 * without depending on Cronet.
 */
package fi.selbenix.common.urldownload

import fi.selbenix.common.interfaces.Cancelable
import org.chromium.net.UrlRequest

class CancelableCronetRequest(private val request: UrlRequest) : Cancelable {
    override fun cancel() {
        request.cancel()
    }
}
