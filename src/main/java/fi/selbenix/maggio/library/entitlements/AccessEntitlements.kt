/*
 * A plain value type whose companion factories name the three shapes; accessToProducts is null
 * unless products are listed, even for all access.
 */
package fi.selbenix.maggio.library.entitlements

/**
 * What the entitlements worker grants: everything, or the listed product tags.
 */
data class AccessEntitlements(
    val accessToEverything: Boolean,
    val accessToProducts: List<String>?,
) {
    companion object {
        fun allAccessEntitlements() = AccessEntitlements(true, null)

        fun noAccessEntitlements() = AccessEntitlements(false, null)

        fun accessToProducts(products: List<String>) = AccessEntitlements(false, products)
    }
}
