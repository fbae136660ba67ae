/*
 * Asynchronous: the blob and any error come back through completion.
 */
package fi.selbenix.editions.internal.entitlements

/** Gives the signed authorization blob that issue downloads present. */
interface AuthorizationBlobProvider {
    fun authorizationBlob(completion: (String?, Exception?) -> Unit)
}
