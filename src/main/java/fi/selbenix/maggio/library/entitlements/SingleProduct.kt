/*
 * Identifies a one-time purchase by its product id alone, as built by parseSingles.
 */
package fi.selbenix.maggio.library.entitlements

data class SingleProduct(
    val productId: String
)
