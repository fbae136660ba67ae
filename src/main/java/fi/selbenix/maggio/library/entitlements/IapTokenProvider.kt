/*
 * A null return leaves the caller without a signed token.
 */
package fi.selbenix.maggio.library.entitlements

/**
 * Gives the signed token the IAP verify service returned for the current purchases.
 */
interface IapTokenProvider {
    fun getSignedToken(): String?
}
