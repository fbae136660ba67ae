/*
 * Each configure builds and holds a new catalog, replacing any earlier one, and hands it to
 * IssueDownloader. Its first load finishes asynchronously, so the returned catalog may not be
 * loaded yet.
 */
package fi.selbenix.editions.internal.catalog

import fi.selbenix.editions.internal.io.AllIssuesLoader
import fi.selbenix.editions.internal.service.IssueDownloader

/**
 * Holds the app's [IssueCatalog]; null until [configure]. The issue downloader is set up with it.
 */
object IssueCatalogHolder {
    var issueCatalog: IssueCatalog? = null
        private set

    fun configure(loader: AllIssuesLoader): IssueCatalog {
        val catalog = IssueCatalog(loader)
        issueCatalog = catalog
        IssueDownloader.configure(loader.context, catalog, loader.storageLocationProvider)
        // Issues already on disk are shown before the first sync.
        catalog.updateIssues(null)
        return catalog
    }
}
