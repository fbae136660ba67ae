/*
 * Built by DistAuthorizationResponseParser from a response's authorization object.
 */
package fi.selbenix.editions.internal.entitlements

import java.util.Date

/**
 * The distribution service's authorization: the signed blob downloads present, its expiry (none
 * means it does not expire) and the entitlements it grants.
 */
class DistAuthorization(val blob: String, val expiryDate: Date?, val entitlements: IssueAccessEntitlements) {
    /**
     * Checked against the clock on every read; a null expiry never reports expired.
     */
    val hasExpired: Boolean get() = expiryDate?.before(Date()) == true
}
