/*
 * Pairs two optional catalog entry groups into one immutable value.
 */
package fi.selbenix.maggio.library.ui

internal data class GroupedIssues(
    val firstGroup: CatalogEntryGroup?,
    val secondGroup: CatalogEntryGroup?,
)
