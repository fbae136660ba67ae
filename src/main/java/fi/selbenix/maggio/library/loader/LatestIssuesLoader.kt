/*
 * Picks one issue per product tag for a view.
 */
package fi.selbenix.maggio.library.loader

import fi.selbenix.editions.internal.catalog.CatalogEntry
import fi.selbenix.editions.internal.catalog.IssueCatalog

/**
 * The latest issue of each product, in the order of productTags (all products when null),
 * optionally of one organization only.
 */
class LatestIssuesLoader(
    private val productTags: Array<out String?>?,
    private val organizationTag: String?,
) : IssueLoader() {
    /**
     * Null entries in productTags are dropped. A tag with no issue, or none from the organization,
     * adds nothing, so the result can be shorter than the tag list.
     */
    override fun selectIssues(catalog: IssueCatalog): List<CatalogEntry> =
        (productTags?.filterNotNull() ?: catalog.allProductTags()).mapNotNull { tag ->
            catalog.issuesForProductTag(tag).firstOrNull { organizationTag == null || it.organizationTag == organizationTag }
        }
}
