/*
 * Only hands the issue to the paywall presenter in its holder; with no presenter set, the call
 * does nothing, and a null issue is passed on as it is.
 */
package fi.selbenix.maggio.library.entitlements

import fi.selbenix.editions.internal.catalog.CatalogEntry
import fi.selbenix.maggio.library.paywall.PaywallViewPresenterHolder

/**
 * An issue that can't be downloaded for lack of entitlements leads to the paywall for it.
 */
class NoDownloadEntitlementsProcessor {
    fun processIssueWithNoAccessToDownload(issue: CatalogEntry?) {
        PaywallViewPresenterHolder.paywallViewPresenter?.showPaywallViewIfNeeded(issue)
    }
}
