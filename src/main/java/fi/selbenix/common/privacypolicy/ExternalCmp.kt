/*
 * Joins the consent and presenter contracts so that one object serves both roles, told apart by
 * its string id.
 */
package fi.selbenix.common.privacypolicy

/**
 * A consent management platform from outside the app, named in the config by [id]; it both
 * holds the consent and presents the consent UI.
 */
interface ExternalCmp : PrivacyPolicyConsentInterface, PrivacyPolicyPresenterInterface {
    val id: String
}
