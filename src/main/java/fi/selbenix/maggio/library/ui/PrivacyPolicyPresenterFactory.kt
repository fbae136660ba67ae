/*
 * Returns the assigned presenter when one is set. Otherwise it builds a new PrivacyPolicyPresenter
 * from the configured prompt file name, or returns null if any link in the config chain is
 * missing.
 */
package fi.selbenix.maggio.library.ui

import fi.selbenix.common.privacypolicy.PrivacyPolicyPresenterInterface
import fi.selbenix.maggio.library.io.model.AppConfig

object PrivacyPolicyPresenterFactory {
  var privacyPolicyPresenter: PrivacyPolicyPresenterInterface? = null

  fun privacyPolicyPresenter(fragmentPresenter: FragmentPresenter, config: AppConfig?): PrivacyPolicyPresenterInterface? {
    privacyPolicyPresenter?.also { return it }

    val fileName = config?.privacyPolicyConfiguration?.privacyPolicyPrompt?.fileName ?: return null
    // The new presenter is not stored, so each call without an assigned presenter builds a fresh
    // one.
    return PrivacyPolicyPresenter(fragmentPresenter, fileName)
  }
}
