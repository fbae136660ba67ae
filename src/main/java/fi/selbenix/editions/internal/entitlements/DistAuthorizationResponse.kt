package fi.selbenix.editions.internal.entitlements

import fi.selbenix.editions.internal.model.ProductAccessInformation

/**
 * A parsed response of the distribution service's authorization request. [json] is the response
 * as received, kept so it can be cached and parsed again.
 */
class DistAuthorizationResponse(
    val json: String,
    val authorization: DistAuthorization?,
    val maggioBearerToken: String?,
    val badCredentials: Boolean,
    val productAccessInformation: ProductAccessInformation?,
)
