/*
 * Acts as one IssueAccessInformationProvider over a lambda that returns the current sources. Each
 * access query asks every source the same question and folds the answers. Adding a listener
 * registers this object with the sources, and their callbacks are rebroadcast to the listeners
 * held here.
 */
package fi.selbenix.maggio.library.entitlements

import fi.selbenix.editions.internal.catalog.CatalogEntry
import fi.selbenix.editions.internal.entitlements.EntitlementsSource
import fi.selbenix.editions.internal.entitlements.IssueAccess
import fi.selbenix.editions.internal.entitlements.IssueAccessInformationProvider

/**
 * Combines the entitlement sources: access is granted when any source grants it. The sources are
 * read on every call, so ones configured later count too. Updates from any source reach this
 * provider's listeners with this provider as the sender.
 */
class MultiEntitlementsProvider(
    private val sources: () -> List<IssueAccessInformationProvider>,
) : IssueAccessInformationProvider, IssueAccessInformationProvider.Listener {

    /**
     * Filled by addAccessInformationUpdatesListener, which skips duplicates, so a listener added
     * twice still gets one callback per update.
     */
    private val listeners = mutableListOf<IssueAccessInformationProvider.Listener>()

    // UNKNOWN (no source has loaded its access yet) is kept, so callers can tell it from NO_ACCESS.
    private fun combined(access: (IssueAccessInformationProvider) -> IssueAccess): IssueAccess =
        sources().map(access).let { all ->
            all.firstOrNull { it == IssueAccess.HAS_ACCESS } ?: all.firstOrNull { it == IssueAccess.UNKNOWN } ?: IssueAccess.NO_ACCESS
        }

    /**
     * The source that grants access to everything, or NONE.
     */
    override val identifier: EntitlementsSource
        get() = sources().firstOrNull { it.accessToEverything() == IssueAccess.HAS_ACCESS }?.identifier
            ?: EntitlementsSource.NONE

    /**
     * Example: sources answering NO_ACCESS, UNKNOWN and NO_ACCESS combine to UNKNOWN; any
     * HAS_ACCESS wins; an empty source list gives NO_ACCESS.
     */
    override fun accessToEverything(): IssueAccess = combined { it.accessToEverything() }

    override fun accessToIssue(catalogEntry: CatalogEntry): IssueAccess = combined { it.accessToIssue(catalogEntry) }

    override fun accessToProduct(productTag: String): IssueAccess = combined { it.accessToProduct(productTag) }

    override fun addAccessInformationUpdatesListener(listener: IssueAccessInformationProvider.Listener) {
        // Sources ignore a listener they already hold, so this may run on every add.
        sources().forEach { it.addAccessInformationUpdatesListener(this) }
        // Duplicates are checked only in the local list. Sources are walked on every add, so a
        // source configured after an earlier add is hooked up by the next one.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    override fun removeAccessInformationUpdatesListener(listener: IssueAccessInformationProvider.Listener) {
        // Only the local list changes; this provider stays registered with the sources and just
        // has fewer listeners to forward to.
        listeners.remove(listener)
    }

    override fun issueAccessInformationProviderDidUpdateAccessInformation(issueAccessInformationProvider: IssueAccessInformationProvider) {
        // Iterates over a copy, so a listener that removes itself during the callback doesn't
        // disturb the loop; the updating source itself is not passed on.
        listeners.toList().forEach { it.issueAccessInformationProviderDidUpdateAccessInformation(this) }
    }

    override fun issueAccessInformationUpdateDidFailWithError(issueAccessInformationProvider: IssueAccessInformationProvider, e: Exception) {
        // Failures follow the same copy-then-notify pattern, and the exception is passed through
        // unchanged.
        listeners.toList().forEach { it.issueAccessInformationUpdateDidFailWithError(this, e) }
    }
}
