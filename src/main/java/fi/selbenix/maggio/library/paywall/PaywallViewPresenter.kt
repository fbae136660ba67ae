/*
 * Shows the paywall view for a catalog entry when needed.
 */
package fi.selbenix.maggio.library.paywall

import fi.selbenix.editions.internal.catalog.CatalogEntry

interface PaywallViewPresenter {
    fun showPaywallViewIfNeeded(entry: CatalogEntry?)
}
