/*
 * Decides whether the one-time welcome screen should appear and, when it should, shows it through
 * a purchase flow presenter wired to an interactor. The constructor builds the presenter from the
 * asset pack's welcome file and makes the interactor its listener. The closing lambda given to the
 * interactor stores a shown flag in preferences and runs the callback kept by
 * opportuneTimeToDisplayWelcomeView. needsToShowWelcomeScreen reads that flag and the paywall's
 * access result, so once the screen is closed or purchases are restored it is not offered again.
 */
package fi.selbenix.maggio.library.paywall

import android.content.SharedPreferences
import android.view.ViewGroup

import fi.selbenix.editions.internal.entitlements.IssueAccess
import fi.selbenix.maggio.library.billing.PurchaseManager
import fi.selbenix.maggio.library.news.NewsArticleHttpServer

class WelcomeViewPresenter(
    private val httpServer: NewsArticleHttpServer,
    htmlProvider: AssetPackHtmlProvider,
    containerView: ViewGroup,
    private val preferences: SharedPreferences,
    manager: PurchaseManager?,
    context: PaywallIapContext,
    private val paywall: NewsPaywall?
) {

    private val purchaseFlowViewPresenter: PurchaseFlowViewPresenter
    private val welcomeViewInteractor: PurchaseFlowInteractor
    private var closeCallback: (() -> Unit)? = null

    init {
        // Construction throws when the provider has no welcome screen file, so callers must expect
        // an exception when building this presenter.
        val welcomeScreenFile = htmlProvider.welcomeScreenFile
                ?: throw Exception("welcome view file not found")

        // The last argument is a lambda, so the access value is read each time it is called; a
        // null paywall reports UNKNOWN.
        purchaseFlowViewPresenter = PurchaseFlowViewPresenter(
            httpServer,
            htmlProvider,
            welcomeScreenFile,
            containerView,
            paywall,
            context,
            { (paywall?.hasAccessToEverything() ?: IssueAccess.UNKNOWN).stringValue }
        )

        welcomeViewInteractor = PurchaseFlowInteractor(
            purchaseFlowViewPresenter,
            manager,
            context
        ) {
            // The flag is written before the caller's callback runs, so a callback that checks
            // needsToShowWelcomeScreen already sees false.
            saveCloseState()
            closeCallback?.invoke()
            // Clearing after one call means a second close does not rerun the caller's action.
            closeCallback = null
        }

        // The presenter and interactor refer to each other, so the listener can only be set once
        // both exist.
        purchaseFlowViewPresenter.listener = welcomeViewInteractor
    }

    private fun saveCloseState() {
        preferences.edit().putBoolean(SHOW_ONCE_KEY, true).apply()
    }

    fun needsToShowWelcomeScreen(): Boolean {
        val alreadyShown = preferences.getBoolean(SHOW_ONCE_KEY, false)
        // A null paywall or an UNKNOWN result counts as not having everything, so the screen is
        // still offered.
        val hasEverything =
            paywall?.hasAccessToEverything() == IssueAccess.HAS_ACCESS
        return alreadyShown.not() && hasEverything.not()
    }

    fun notifyOnRestoredPurchases() {
        purchaseFlowViewPresenter.onRestorePurchases()
        // Restoring purchases also marks the screen as shown, so it is not offered later.
        saveCloseState()
    }

    fun opportuneTimeToDisplayWelcomeView(callback: () -> Unit) {
        if (needsToShowWelcomeScreen().not()) {
            return
        }
        // Only the latest callback is kept; a second call before closing replaces the first.
        closeCallback = callback
        purchaseFlowViewPresenter.presentView()
    }

    companion object {
        private const val SHOW_ONCE_KEY = "welcome_view_shown_once_key"
    }
}
