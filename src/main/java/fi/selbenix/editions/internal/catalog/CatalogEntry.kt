/*
 * The read-only view of an issue that the library and the entitlement checks work from;
 * MaggioIssue is the implementation parsed from the issues list.
 */
package fi.selbenix.editions.internal.catalog

import fi.selbenix.common.IntSize
import java.util.Date
import java.util.UUID

/**
 * One issue as the library shows it: its identity, product, cover, purchase options and whether it
 * has been downloaded.
 */
interface CatalogEntry {
    /**
     * Entitlement guids are compared with this ignoring case; MaggioIssue derives it from uuid.
     */
    val guid: String
    val uuid: UUID
    val name: String
    val product: String?
    val productName: String
    val productTag: String
    val organizationTag: String?
    val publishDate: Date?
    val coverImageUrl: String?
    val coverImageSize: IntSize?
    val description: String?
    val purchasesDescription: String?
    val singleProductIdentifier: String?
    val bundleProductIdentifier: String?
    val subscriptionProductIdentifiers: Array<String>?
    val isAvailableFree: Boolean
    val containsIapProducts: Boolean
    val isOnDisk: Boolean
}
