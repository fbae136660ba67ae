/*
 * Each entitlements call sends one request and returns a promise settled on resultExecutor, while
 * parsing runs on workExecutor. The credential is chosen once per call, and the HTTP status is
 * mapped onto an Error carried in Failure, together with whether any credential was sent.
 */
package fi.selbenix.editions.internal.entitlements

import fi.selbenix.ads.interfaces.IAppdataNetworking
import fi.selbenix.common.urldownload.URLDownload
import java.net.URL
import java.util.concurrent.Executor
import nl.komponents.kovenant.Promise
import nl.komponents.kovenant.deferred

/**
 * Requests the user's authorization from the distribution service, with whatever credential the
 * app has: basic authorization, the maggio token or a JWT. Purchase details, when given, are
 * posted for the service to verify.
 */
class DistNetworkGateway(
    private val httpAuthorizationProvider: () -> String?,
    private val maggioTokenProvider: () -> String?,
    private val distUrl: URL,
    private val appdataNetworking: IAppdataNetworking,
    private val jwtProvider: JwtProvider?,
    private val resultExecutor: Executor,
    private val workExecutor: Executor,
) {
    enum class Error {
        NETWORK_ERROR,
        INVALID_RESPONSE,
        ENTITLEMENTS_INVALID,
        ENTITLEMENTS_EXPIRED,
        NO_ENTITLEMENTS;

        /**
         * A new exception on each read, named after the error.
         */
        val exception: Exception get() = Exception("entitlements request failed: $name")
    }

    class Failure(val error: Error, val didTryAuthentication: Boolean) : Exception(error.name) {
        override fun toString() = "Failure($error, didTryAuthentication=$didTryAuthentication)"
    }

    fun entitlements(purchaseDetails: String?): Promise<DistAuthorizationResponse, Failure> {
        val deferred = deferred<DistAuthorizationResponse, Failure>()
        // First non-null wins: basic authorization, then the maggio token, then the JWT; later
        // providers are not called once one gives a value.
        val authorization = httpAuthorizationProvider()
            ?: maggioTokenProvider()?.let { "MaggioBearer $it" }
            ?: jwtProvider?.getJwt()?.let { "Bearer $it" }
        // False when no provider gave a credential, so the request carries no Authorization
        // header.
        val didTryAuthentication = authorization != null
        val download = appdataNetworking.downloadToMemory(distUrl)
        authorization?.let { download.setRequestHeader("Authorization", it) }
        // Purchase details turn the request into a UTF-8 JSON POST; without them the download
        // keeps its default method.
        if (purchaseDetails != null) {
            download.setRequestMethod(URLDownload.RequestMethod.POST)
            download.setContentType("application/json")
            download.setBytesToUpload(purchaseDetails.toByteArray())
        }
        download.setListener(object : URLDownload.Listener() {
            override fun onCompletion(download: URLDownload, success: Boolean, error: Exception?) {
                val status = download.getHttpStatusCode()
                // Bytes are kept only for a successful transfer with status 200; a 200 whose
                // transfer failed falls through to NETWORK_ERROR.
                val bytes = if (success && status == 200) download.getDownloadedBytes() else null
                workExecutor.execute {
                    val response = bytes?.let { DistAuthorizationResponseParser.parseResponse(String(it)) }
                    // Examples: 200 with an unparseable body gives INVALID_RESPONSE, 401
                    // ENTITLEMENTS_INVALID, 403 NO_ENTITLEMENTS, 410 ENTITLEMENTS_EXPIRED, and
                    // 304, 500 or any other status NETWORK_ERROR.
                    val failure = when {
                        response != null -> null
                        bytes != null -> Error.INVALID_RESPONSE
                        status == 401 -> Error.ENTITLEMENTS_INVALID
                        status == 403 -> Error.NO_ENTITLEMENTS
                        status == 410 -> Error.ENTITLEMENTS_EXPIRED
                        else -> Error.NETWORK_ERROR
                    }
                    resultExecutor.execute {
                        // failure is non-null here, because only a parsed response makes the when
                        // give null.
                        if (response != null) deferred.resolve(response)
                        else deferred.reject(Failure(failure!!, didTryAuthentication))
                    }
                }
            }
        })
        appdataNetworking.queueDownload(download)
        return deferred.promise
    }
}
