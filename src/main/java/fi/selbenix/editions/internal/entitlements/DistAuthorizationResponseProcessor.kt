/*
 * Decides the outcome of a parsed response and publishes its product access texts process-wide.
 */
package fi.selbenix.editions.internal.entitlements

import fi.selbenix.editions.internal.model.ProductAccessInformationProvider

/**
 * Takes in a response: its product access texts are published, and the result tells whether it
 * authorizes the user.
 */
class DistAuthorizationResponseProcessor {
    enum class Result {
        OK,
        BAD_CREDENTIALS,
        NO_AUTHORIZATION,
    }

    fun processResponse(response: DistAuthorizationResponse, isLoadingCached: Boolean?): Result {
        // Returns before publishing, so rejected credentials leave the earlier texts in place.
        if (response.badCredentials) return Result.BAD_CREDENTIALS
        // Replaces the published texts, with null when the response had none.
        ProductAccessInformationProvider.productAccessInformation = response.productAccessInformation
        return if (response.authorization != null) Result.OK else Result.NO_AUTHORIZATION
    }
}
