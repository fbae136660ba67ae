/*
 * Forwards navigation requests from the library to presenters supplied at construction, most of
 * which may be null. When a presenter is absent, its show call does nothing. The two IfNeeded
 * methods taking callbacks run the callback immediately in that case, so the caller's flow still
 * continues. Fragment opening and closing always go through the non-null FragmentPresenter.
 */
package fi.selbenix.maggio.library.ui

import androidx.fragment.app.Fragment
import fi.selbenix.common.privacypolicy.PrivacyPolicyPresenterInterface
import fi.selbenix.editions.internal.catalog.CatalogEntry
import fi.selbenix.maggio.library.notifications.settingsui.PushNotificationSettingsFragment
import fi.selbenix.maggio.library.paywall.PaywallViewPresenter
import fi.selbenix.maggio.library.paywall.PurchaseFlowViewPresenter
import fi.selbenix.maggio.library.paywall.WelcomeViewPresenter

internal class NavigationCoordinator(
    private val privacyPolicyPresenter: PrivacyPolicyPresenterInterface?,
    private val welcomeViewPresenter: WelcomeViewPresenter?,
    private val signInViewPresenter: PurchaseFlowViewPresenter?,
    private val paywallViewPresenter: PurchaseFlowViewPresenter?,
    private val fragmentPresenter: FragmentPresenter,
) : PaywallViewPresenter {
    /**
     * The entry may be null; it is wrapped in the same InjectionContext shape used by
     * showModalSignInView.
     */
    override fun showPaywallViewIfNeeded(entry: CatalogEntry?) {
        this.paywallViewPresenter?.presentView(
            injectionContext = PurchaseFlowViewPresenter.InjectionContext(entry)
        )
    }

    fun closeFragment(fragment: Fragment) {
        fragmentPresenter.closeFragment(fragment)
    }

    /**
     * The callback must run exactly once to continue the caller's flow. Without a presenter it is
     * called here directly.
     */
    fun showModalPrivacyPolicyFragmentIfNeeded(callback: () -> Unit) {
        this.privacyPolicyPresenter?.opportuneTimeToDisplayConsentDialog(callback) ?: run {
            callback()
        }
    }

    fun showPrivacyPolicyFragment() {
        this.privacyPolicyPresenter?.showPrivacyPolicy()
    }

    fun showModalSignInView(entry: CatalogEntry?) {
        this.signInViewPresenter?.presentView(
            injectionContext = PurchaseFlowViewPresenter.InjectionContext(entry)
        )
    }

    /**
     * Follows the same fallback pattern as the privacy-policy consent check.
     */
    fun showModalWelcomeViewIfNeeded(callback: () -> Unit) {
        this.welcomeViewPresenter?.opportuneTimeToDisplayWelcomeView(callback) ?: run {
            callback()
        }
    }

    /**
     * Creates a new settings fragment on every call and presents it under this fixed tag.
     */
    fun showPushNotificationSettingsUI() {
        val pushNotificationSettingsFragment = PushNotificationSettingsFragment.newInstance()
        fragmentPresenter.presentFragment(pushNotificationSettingsFragment, "push notification settings")
    }
}
