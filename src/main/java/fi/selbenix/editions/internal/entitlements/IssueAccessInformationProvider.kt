/*
 * Each query answers with IssueAccess, so callers must handle UNKNOWN before entitlements load;
 * identifier says which source gives the answers.
 */
package fi.selbenix.editions.internal.entitlements

import fi.selbenix.editions.internal.catalog.CatalogEntry

/**
 * Answers what the user may read: everything, one issue or all of a product. Listeners hear of
 * each update of the answers, or of its failure.
 */
interface IssueAccessInformationProvider {
    interface Listener {
        /**
         * The provider is passed in, so one listener can serve several sources and tell them
         * apart.
         */
        fun issueAccessInformationProviderDidUpdateAccessInformation(issueAccessInformationProvider: IssueAccessInformationProvider)
        fun issueAccessInformationUpdateDidFailWithError(issueAccessInformationProvider: IssueAccessInformationProvider, e: Exception)
    }

    val identifier: EntitlementsSource

    fun accessToEverything(): IssueAccess
    fun accessToIssue(catalogEntry: CatalogEntry): IssueAccess
    fun accessToProduct(productTag: String): IssueAccess
    fun addAccessInformationUpdatesListener(listener: Listener)
    fun removeAccessInformationUpdatesListener(listener: Listener)
}
