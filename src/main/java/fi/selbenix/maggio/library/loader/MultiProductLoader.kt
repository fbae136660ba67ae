/*
 * Filters the whole catalog by product and organization, keeping the catalog's own order.
 */
package fi.selbenix.maggio.library.loader

import fi.selbenix.editions.internal.catalog.CatalogEntry
import fi.selbenix.editions.internal.catalog.IssueCatalog

/**
 * Every issue of the given products, newest first, optionally of one organization only.
 */
class MultiProductLoader(
    private val productTags: Array<out String?>,
    private val organizationTag: String?,
) : IssueLoader() {
    override fun selectIssues(catalog: IssueCatalog): List<CatalogEntry> =
        catalog.allIssues().filter {
            // A null organizationTag matches every organization; an empty productTags array gives
            // an empty list.
            it.productTag in productTags && (organizationTag == null || it.organizationTag == organizationTag)
        }
}
