/*
 * Process-wide holder of the active consent implementation. Other code assigns and reads it
 * directly.
 */
package fi.selbenix.maggio.library.model

import fi.selbenix.common.privacypolicy.PrivacyPolicyConsentInterface

/**
 * The consent in force: the in-app one or an external CMP; null until configured.
 */
object PrivacyPolicyConsentHolder {
    var privacyPolicyConsent: PrivacyPolicyConsentInterface? = null
}
