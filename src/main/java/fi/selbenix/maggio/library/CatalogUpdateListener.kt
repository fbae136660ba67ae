/*
 * Resolves the issue-loading promise on a catalog update and then unregisters itself, so later
 * catalog updates no longer reach it; issue-information updates are ignored.
 */
package fi.selbenix.maggio.library

import fi.selbenix.editions.internal.catalog.IssueCatalog
import nl.komponents.kovenant.Deferred

class CatalogUpdateListener(
        private val deferredLoadIssues: Deferred<Unit, Exception>,
        private val catalog: IssueCatalog
) : IssueCatalog.Listener {
    override fun onCatalogUpdated() {
        deferredLoadIssues.resolve(Unit)
        catalog.removeListener(this)
    }

    override fun onIssuesInformationUpdated() {

    }
}
