/*
 * Instances come only from the two factories, so accessToEverything never comes together with
 * lists.
 */
package fi.selbenix.editions.internal.entitlements

import fi.selbenix.editions.internal.catalog.CatalogEntry

/**
 * What an authorization gives access to: everything, or the listed issue guids and products.
 */
class IssueAccessEntitlements private constructor(
    val accessToEverything: Boolean,
    val guids: List<String>?,
    val products: List<IssueProductAccessEntitlement>?,
) {
    /**
     * Guids match ignoring case; a product matches on its exact tag and its date ranges; null
     * lists grant nothing.
     */
    fun hasAccessToCatalogEntry(catalogEntry: CatalogEntry): Boolean =
        accessToEverything || guids?.any { it.equals(catalogEntry.guid, ignoreCase = true) } == true ||
                products?.any { it.productTag == catalogEntry.productTag && it.covers(catalogEntry.publishDate) } == true

    /**
     * Only a product entitlement without ranges counts; one with ranges, however wide, does not
     * grant the whole product.
     */
    fun hasAccessToAllOfProduct(productTag: String): Boolean =
        accessToEverything || products?.any { it.productTag == productTag && it.ranges == null } == true

    companion object {
        fun accessToEverything() = IssueAccessEntitlements(true, null, null)

        fun access(guids: List<String>?, products: List<IssueProductAccessEntitlement>?) =
            IssueAccessEntitlements(false, guids, products)
    }
}
