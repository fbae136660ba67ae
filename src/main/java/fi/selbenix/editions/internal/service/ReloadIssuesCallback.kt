/*
 * Only ends the sync with the catalog's success flag; it touches neither the ETag nor the error
 * reporter.
 */
package fi.selbenix.editions.internal.service

import fi.selbenix.editions.internal.catalog.IssueCatalog

/**
 * Ends a sync done through the editions list provider, which saved the list itself.
 */
internal class ReloadIssuesCallback(private val librarySync: LibrarySync) : IssueCatalog.UpdateCallback {
    override fun onIssuesUpdated(success: Boolean) {
        librarySync.broadcastOnSyncFinished(success)
    }
}
