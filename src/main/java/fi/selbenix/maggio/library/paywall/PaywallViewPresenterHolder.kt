/*
 * Process-wide mutable slot for the paywall view presenter.
 */
package fi.selbenix.maggio.library.paywall

/**
 * The presenter of the library activity on screen, or null when there is none.
 */
object PaywallViewPresenterHolder {
    var paywallViewPresenter: PaywallViewPresenter? = null
}
