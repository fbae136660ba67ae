/*
 * An issue parsed from the issues list, implementing CatalogEntry. Its identity is the uuid alone:
 * guid, equals and hashCode all derive from it, so an issue with the same uuid but changed fields
 * compares equal across reloads.
 */
package fi.selbenix.editions.internal.catalog

import fi.selbenix.common.IntSize
import java.io.File
import java.util.Date
import java.util.UUID

/**
 * An issue of the issues list. [manifestUrl] names the files to download into [issueDir]; the
 * issue counts as on disk once the download has left its marker file there.
 */
class MaggioIssue(
    override val uuid: UUID,
    override val name: String,
    override val product: String?,
    override val productName: String,
    override val productTag: String,
    override val organizationTag: String?,
    override val publishDate: Date?,
    override val coverImageUrl: String?,
    override val coverImageSize: IntSize?,
    override val description: String?,
    override val purchasesDescription: String?,
    override val singleProductIdentifier: String?,
    override val bundleProductIdentifier: String?,
    override val subscriptionProductIdentifiers: Array<String>?,
    override val isAvailableFree: Boolean,
    val manifestUrl: String?,
    val issueDir: File?,
) : CatalogEntry {
    override val guid: String get() = uuid.toString()

    /**
     * True when any purchase identifier is present; null or empty strings and a null or empty
     * subscription array all count as absent.
     */
    override val containsIapProducts: Boolean
        get() = !singleProductIdentifier.isNullOrEmpty() || !bundleProductIdentifier.isNullOrEmpty() ||
                !subscriptionProductIdentifiers.isNullOrEmpty()

    /**
     * Checks the file system on every read; a null issueDir or a missing marker gives false.
     */
    override val isOnDisk: Boolean get() = issueDir?.let { File(it, DOWNLOADED_MARKER).exists() } == true

    // Issues are the same when their guids are, so a reloaded list still finds the shown ones.
    override fun equals(other: Any?) = other is MaggioIssue && other.uuid == uuid

    override fun hashCode() = uuid.hashCode()

    override fun toString() = "MaggioIssue($guid, $productTag, $name)"

    companion object {
        /**
         * The marker's name inside issueDir; isOnDisk tests only that it exists.
         */
        const val DOWNLOADED_MARKER = ".downloaded"
    }
}
