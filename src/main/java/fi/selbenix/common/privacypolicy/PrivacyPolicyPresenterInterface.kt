/*
 * The UI side of consent: a dialog shown only when needed, with a completion callback, and a
 * direct way to open the policy.
 */
package fi.selbenix.common.privacypolicy

interface PrivacyPolicyPresenterInterface {
    /** Shows the consent dialog if a choice is needed; completion runs when that is settled. */
    fun opportuneTimeToDisplayConsentDialog(completion: () -> Unit)

    fun showPrivacyPolicy()
}
