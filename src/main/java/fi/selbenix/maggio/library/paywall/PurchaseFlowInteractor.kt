/*
 * Routes the purchase flow page's requests to the purchase manager and presenter, with products
 * looked up in the IAP context.
 */
package fi.selbenix.maggio.library.paywall

import fi.selbenix.maggio.library.billing.PurchaseManager

/**
 * Carries out what the purchase flow page asks: purchases and restores through the purchase
 * manager, closing through the presenter. onClose runs after the view is closed.
 */
class PurchaseFlowInteractor(
    private val presenter: PurchaseFlowViewPresenter,
    private val purchaseManager: PurchaseManager?,
    private val iapContext: PaywallIapContext,
    private val onClose: (() -> Unit)?,
) : PurchaseFlowViewPresenter.Listener {

    override fun onStartPurchase(productIdentifier: String) {
        // A product the store didn't describe can't be bought.
        val product = iapContext.productForIdentifier(productIdentifier)
        // Either case answers the page through the presenter at once instead of starting a
        // purchase.
        if (product == null || purchaseManager == null) {
            presenter.onPurchaseError(productIdentifier)
            return
        }
        // The presenter becomes the error listener before purchasing, so a failure reported by the
        // IAP context reaches this page.
        iapContext.setPurchaseErrorListener(presenter)
        purchaseManager.purchase(product)
    }

    override fun onRestorePurchases() {
        purchaseManager?.restorePurchases()
    }

    // The presenter loads the sign-in page itself.
    override fun onSignInClicked() = Unit

    override fun onResetMeterClicked() {
        // The view is closed before the meter is reset; without a configured paywall only the
        // close happens.
        close()
        if (NewsPaywallHolder.isConfigured()) {
            NewsPaywallHolder.paywall.debug_resetMeter()
        }
    }

    override fun onCloseButtonClicked() = close()

    override fun onCloseViewRequest() = close()

    private fun close() {
        presenter.dispose(true)
        onClose?.invoke()
    }
}
