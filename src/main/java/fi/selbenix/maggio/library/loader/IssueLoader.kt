/*
 * Subclasses supply only selectIssues, while the base class handles catalog registration and
 * delivery. The loader registers with the holder's current catalog on construction and on resume,
 * and removes itself on pause, so a paused loader gets no catalog callbacks. A refresh asked for
 * while paused is remembered in a single flag.
 */
package fi.selbenix.maggio.library.loader

import fi.selbenix.editions.internal.catalog.CatalogEntry
import fi.selbenix.editions.internal.catalog.IssueCatalog
import fi.selbenix.editions.internal.catalog.IssueCatalogHolder

/**
 * Picks issues from the catalog for one view and hands them to its listener, on refresh and
 * whenever the catalog changes. While paused, a refresh waits for resume.
 */
abstract class IssueLoader : IssueCatalog.Listener {
    fun interface IssueLoaderListener {
        fun onIssuesLoaded(loader: IssueLoader, issues: List<CatalogEntry>)
    }

    private var listener: IssueLoaderListener? = null
    private var paused = false
    private var refreshWhenResumed = false

    init {
        // With no catalog in the holder yet, nothing is registered here; the next resume tries
        // again.
        IssueCatalogHolder.issueCatalog?.addListener(this)
    }

    protected abstract fun selectIssues(catalog: IssueCatalog): List<CatalogEntry>

    fun setListener(listener: IssueLoaderListener?) {
        this.listener = listener
    }

    fun pause() {
        paused = true
        IssueCatalogHolder.issueCatalog?.removeListener(this)
    }

    fun resume() {
        paused = false
        IssueCatalogHolder.issueCatalog?.addListener(this)
        // Any number of refreshes asked for while paused collapse into this one.
        if (refreshWhenResumed) refresh()
    }

    /** Nothing is delivered before the catalog has loaded; its update triggers the delivery. */
    fun refresh() {
        // Without a catalog the call is dropped, not remembered for resume.
        val catalog = IssueCatalogHolder.issueCatalog ?: return
        if (paused) {
            refreshWhenResumed = true
            return
        }
        // Cleared before delivering, so a later resume doesn't deliver the same issues again.
        refreshWhenResumed = false
        if (catalog.isLoaded) listener?.onIssuesLoaded(this, selectIssues(catalog))
    }

    override fun onCatalogUpdated() = refresh()

    override fun onIssuesInformationUpdated() = refresh()
}
