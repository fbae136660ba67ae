/*
 * The issue catalog calls this after parsing a downloaded list. It updates the ETag store shared
 * through LibrarySync, reports the result and ends the sync in every case.
 */
package fi.selbenix.editions.internal.service

import fi.selbenix.common.urldownload.URLDownload
import fi.selbenix.editions.internal.catalog.IssueCatalog

/**
 * Ends a sync whose issues list was downloaded: once the catalog has parsed it, the response's
 * ETag is stored, so the next sync can be answered with 304. A list that does not parse clears it.
 */
internal class ParseIssuesCallback(
    private val librarySync: LibrarySync,
    private val request: URLDownload,
) : IssueCatalog.UpdateCallback {
    override fun onIssuesUpdated(success: Boolean) {
        if (success) {
            val etag: String? = request.getEtag()
            // The comparison is made before the store is overwritten. A stored a and a response b
            // give true, and both null give false. The callback gets an empty string when there is
            // no ETag.
            val didUpdateEtag = etag != librarySync.issuesEtagStore.getEtag()
            librarySync.issuesEtagStore.setEtag(etag)
            librarySync.onIssuesUpdatedCallback?.invoke(etag.orEmpty(), didUpdateEtag)
        } else {
            librarySync.errorReporter?.invoke("could not parse the downloaded issues", null)
            librarySync.issuesEtagStore.setEtag(null)
        }
        librarySync.broadcastOnSyncFinished(success)
    }
}
