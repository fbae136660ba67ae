package fi.selbenix.maggio.library.analytics

import fi.selbenix.editions.internal.catalog.CatalogEntry

/**
 * The facts about an issue that issue events carry.
 */
class IssueAnalyticsInformation(issue: CatalogEntry) {
    val issueGuid: String? = issue.guid
    val issueName: String? = issue.name
    val productTag: String? = issue.productTag
    val productName: String? = issue.productName
}
