/*
 * Puts one consent implementation into the holder. An in-app configuration takes priority over an
 * external CMP configuration, and the external one is used only when the first is null.
 */
package fi.selbenix.maggio.library.model

import android.content.Context
import android.content.SharedPreferences
import fi.selbenix.common.privacypolicy.CmpPresentationHelperHolder
import fi.selbenix.maggio.library.privacypolicy.externalCmp
import fi.selbenix.maggio.library.ui.PrivacyPolicyPresenterFactory

fun configurePrivacyPolicyConsent(
    configuration: PrivacyPolicyConfiguration?,
    config: CmpConfig?,
    context: Context,
    sharedPreferences: SharedPreferences,
    privacyPolicyConsentHolder: PrivacyPolicyConsentHolder
) {
    if (configuration != null) {
        // Without a prompt the function returns and leaves the holder unchanged, even when config
        // is also set.
        val privacyPolicyPrompt = configuration.privacyPolicyPrompt ?: return
        privacyPolicyConsentHolder.privacyPolicyConsent = PrivacyPolicyConsent(
            sharedPreferences = sharedPreferences,
            privacyPolicyVersion = privacyPolicyPrompt.version,
            acceptedKeysByDefault = configuration.acceptedKeysByDefault ?: emptyList(),
            skipConsentModalOnLaunch = configuration.skipConsentModalOnLaunch ?: false
        )
    } else if (config != null) {
        // If externalCmp yields null, nothing is installed.
        val cmp = externalCmp(
            config.provider,
            config.providerConfig,
            context,
            CmpPresentationHelperHolder
        ) ?: return
        // The same object serves as both the consent source and the presenter.
        privacyPolicyConsentHolder.privacyPolicyConsent = cmp
        PrivacyPolicyPresenterFactory.privacyPolicyPresenter = cmp
    }
}
