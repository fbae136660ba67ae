/*
 * Turns the authorization response text into a DistAuthorizationResponse, keeping the raw text so
 * serializeResponse can hand it back unchanged for caching. Any exception while parsing is logged
 * and gives null, so one malformed part, such as a product_access value that is not an object,
 * discards the whole response.
 */
package fi.selbenix.editions.internal.entitlements

import fi.selbenix.common.DateFormatProvider
import fi.selbenix.common.Log
import fi.selbenix.editions.internal.model.ProductAccessInformation
import org.json.JSONObject

/**
 * Reads the authorization response: {"status", "authorization": {"blob", "expires",
 * "entitlements"}, "maggio_bearer_token", "product_access": {tag: {"message", "action_title",
 * "action_url"}}}. Null when it is not JSON.
 */
object DistAuthorizationResponseParser {
    fun parseResponse(response: String): DistAuthorizationResponse? {
        // Blank input gives null without logging.
        if (response.isBlank()) return null
        return try {
            val json = JSONObject(response)
            val authorization = json.optJSONObject("authorization")?.let { auth ->
                val entitlements = DistEntitlementsParser.parseEntitlements(auth.optJSONObject("entitlements"))
                val blob = auth.optString("blob")
                // An authorization needs both a non-empty blob and parsed entitlements; lacking
                // either leaves authorization null while the rest of the response is still used.
                if (entitlements == null || blob.isEmpty()) null
                else DistAuthorization(blob, auth.optString("expires").takeIf { it.isNotEmpty() }?.let { DateFormatProvider.parseRFC3339(it) }, entitlements)
            }
            val productAccess = json.optJSONObject("product_access")?.let { access ->
                ProductAccessInformation(access.keys().asSequence().associateWith { tag ->
                    val description = access.getJSONObject(tag)
                    // Missing or empty strings become null, so an empty message counts as none.
                    ProductAccessInformation.Description(
                        description.optString("message").ifEmpty { null },
                        description.optString("action_title").ifEmpty { null },
                        description.optString("action_url").ifEmpty { null },
                    )
                })
            }
            // badCredentials is true only for the exact status bad_credentials; any other status,
            // or none, leaves it false.
            DistAuthorizationResponse(
                response,
                authorization,
                json.optString("maggio_bearer_token").ifEmpty { null },
                json.optString("status") == "bad_credentials",
                productAccess,
            )
        } catch (e: Exception) {
            Log.warn("invalid authorization response", e)
            null
        }
    }

    fun serializeResponse(response: DistAuthorizationResponse): String = response.json
}
