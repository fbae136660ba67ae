/*
 * Matches guids ignoring case, so more than one entry can come back if the catalog holds guids
 * that differ only in case.
 */
package fi.selbenix.maggio.library.loader

import fi.selbenix.editions.internal.catalog.CatalogEntry
import fi.selbenix.editions.internal.catalog.IssueCatalog

/** The issue with the given guid, or none. */
class SingleIssueLoader(private val guid: String) : IssueLoader() {
    override fun selectIssues(catalog: IssueCatalog): List<CatalogEntry> =
        catalog.allIssues().filter { it.guid.equals(guid, ignoreCase = true) }
}
