/*
 * Assembles one article's analytics context as a map: parsed article and section analytics data,
 * entitlement data when that provider is configured, the user token and privacy consent values.
 * The tracker supplies the article and its tab configuration by id.
 */
package fi.selbenix.maggio.library.news.analytics

import fi.selbenix.maggio.library.entitlements.EntitlementsWorkerEntitlementsProviderHolder
import fi.selbenix.maggio.library.entitlements.TokenGateway
import fi.selbenix.maggio.library.model.PrivacyPolicyConsentHolder
import fi.selbenix.maggio.library.news.NewsArticlesTracker
import java.util.UUID

class NewsArticleAnalyticsDataAggregator(private val tracker: NewsArticlesTracker,
                                         private val userTokenGateway: TokenGateway) {

    companion object {
        var configuredInstance: NewsArticleAnalyticsDataAggregator? = null
    }

    private val privacyPolicyConsentHolder = PrivacyPolicyConsentHolder

    fun analyticsContextJson(articleId: UUID?): Map<String, Any?> {
        val articleContext = tracker.findArticle(articleId)

        val articleData: MutableMap<Any?, Any?>?
        val sectionData: MutableMap<Any?, Any?>?

        articleData = articleContext?.article.let { article ->
            if (article != null) analyticsDataFromArticle(article)?.toMutableMap() else mutableMapOf()
        }

        sectionData = analyticsSectionDataFromTabConfig(articleContext?.tabConfig)?.toMutableMap()

        val validatedPrivacyPolicyConsent = this.privacyPolicyConsentHolder.privacyPolicyConsent
        val validatedAcceptedKeys = validatedPrivacyPolicyConsent?.acceptedKeys ?: emptyList()

        var attributes = hashMapOf<String, Any?>(
            "article" to articleData,
            "section" to sectionData
        )

        // Without a configured entitlements provider the key is left out; a configured provider
        // with no data yields an empty map.
        if (EntitlementsWorkerEntitlementsProviderHolder.isConfigured()) {
            val entitlemenentsData = EntitlementsWorkerEntitlementsProviderHolder.entitlementsWorkerEntitlementsProvider().analyticsData
            attributes["entitlements"] = entitlemenentsData ?: hashMapOf<String,Any>()
        }

        attributes["richie_user_token"] = this.userTokenGateway.token
        // True exactly when at least one consent key was accepted; with no stored consent the list
        // is empty and this is false.
        attributes["privacy_policy_consent"] = validatedAcceptedKeys.isNotEmpty()
        attributes["privacy_policy_consent_keys"] = validatedAcceptedKeys

        attributes["iab_tc_string"] = validatedPrivacyPolicyConsent?.iabString.orEmpty()

        attributes["us_tc_string"] = validatedPrivacyPolicyConsent?.usString.orEmpty()

        // sectionData is the same map already stored under section, so access entitlements added
        // here appear in the returned attributes; without section data they are dropped.
        val entitlements = articleContext?.tabConfig?.newsFeedConfig?.accessEntitlementsList
        entitlements?.let {
            sectionData?.let {
                it["entitlements"] = entitlements
            }
        }

        return attributes
    }
}
