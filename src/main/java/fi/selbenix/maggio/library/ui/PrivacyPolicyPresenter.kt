/*
 * Decides when to show PrivacyPolicyFragment through a FragmentPresenter. The consent-dialog path
 * presents a modal, non-closeable fragment only when a PrivacyPolicyConsent exists, still needs a
 * choice, and nothing else is being presented. In every other case it runs the completion right
 * away. The explicit path presents a regular fragment whenever any consent value is set.
 */
package fi.selbenix.maggio.library.ui

import fi.selbenix.common.privacypolicy.PrivacyPolicyPresenterInterface
import fi.selbenix.maggio.library.model.PrivacyPolicyConsent
import fi.selbenix.maggio.library.model.PrivacyPolicyConsentHolder

class PrivacyPolicyPresenter(private val fragmentPresenter: FragmentPresenter, private val fileName: String) :
  PrivacyPolicyPresenterInterface {

  private val privacyPolicyConsentHolder: PrivacyPolicyConsentHolder = PrivacyPolicyConsentHolder

  override fun opportuneTimeToDisplayConsentDialog(completion: () -> (Unit)) {
    val privacyPolicyConsent = privacyPolicyConsentHolder.privacyPolicyConsent as? PrivacyPolicyConsent
      ?: return completion()
    if (!privacyPolicyConsent.getNeedsConsentChoice()) return completion()
    if (fragmentPresenter.isPresentingFragment) return completion()

    // When the fragment is shown, the completion is not run here; it is handed to the presenter as
    // its close callback.
    fragmentPresenter.closeCallback = completion
    fragmentPresenter.presentModalFragment(PrivacyPolicyFragment.newInstance(fileName, false), "privacy consent")
  }

  override fun showPrivacyPolicy() {
    // Only checks for a non-null value, unlike the type check above.
    privacyPolicyConsentHolder.privacyPolicyConsent ?: return
    if (fragmentPresenter.isPresentingFragment) return

    fragmentPresenter.presentFragment(PrivacyPolicyFragment.newInstance(fileName, false), "privacy consent")
  }
}
