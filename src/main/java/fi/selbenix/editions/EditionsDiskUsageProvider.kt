/*
 * Answers arrive through callbacks, in bytes, per edition or for all editions.
 */
package fi.selbenix.editions

import java.util.UUID

interface EditionsDiskUsageProvider {
    fun diskUsageByDownloadedEdition(editionId: UUID, callback: (Long) -> Unit)
    fun totalDiskUsageByDownloadedEditionsInBytes(callback: (Long) -> Unit)
}
