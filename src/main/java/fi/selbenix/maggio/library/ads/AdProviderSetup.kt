/*
 * Registers banner ad providers in the shared registry, then gives them the current privacy
 * consent. configureBannerAdProviders first calls setupBannerAdProviders. That registers the
 * built-in provider when the ad manager is configured, then providers built by reflection from
 * class names in a string resource. Only after that does the registry receive the consent strings
 * and, when a consent interface exists, subscribe to later changes.
 */
package fi.selbenix.maggio.library.ads

import android.content.Context
import com.ctinsider.newsapp.R
import fi.selbenix.common.AdViewProvider
import fi.selbenix.common.Log
import fi.selbenix.common.privacypolicy.PrivacyPolicyConsentInterface
import fi.selbenix.editions.internal.ads.AdManagerHolder
import fi.selbenix.maggio.library.io.model.AppConfig

fun configureBannerAdProviders(
    config: AppConfig?,
    ppci: PrivacyPolicyConsentInterface?,
    context: Context
) {
    val adViewProviderConfig = config?.adProviderConfig

    // Providers are registered first, so the consent strings below reach them.
    setupBannerAdProviders(context, adViewProviderConfig)

    // With a consent interface, the registry gets the current strings now and is added as its
    // listener, so later changes reach every registered provider.
    if (ppci != null) {
        with(AdViewProviderRegistryHolder.adViewProviderRegistry) {
            onPrivacyPolicyChanged(
                ppci.iabString,
                ppci.usString,
                ppci.acceptedKeys
            )
            ppci.addListener(this)
        }
    } else {
        // Without a consent interface, each registered provider still gets one consent call, with
        // empty values and no accepted keys.
        AdViewProviderRegistryHolder.adViewProviderRegistry.onPrivacyPolicyChanged("", "", emptyList())
    }
}

/**
 * Each name must be a class with a public constructor taking one String, which receives config
 * (possibly null). A missing class, a missing constructor or a wrong type is logged and skipped,
 * so the remaining names still load.
 */
private fun createAdProviders(providerNames: Array<String>, config: String?): List<AdViewProvider> {
    val adProviders = mutableListOf<AdViewProvider>()

    for (providerName in providerNames) {
        try {
            val providerClass = Class.forName(providerName)
            val providerConstructor =
                providerClass.getConstructor(
                    String::class.java
                )
            adProviders.add(providerConstructor.newInstance(config) as AdViewProvider)
        } catch (e: Exception) {
            // Swallow the exception.
            Log.error(e)
        }
    }


    return adProviders
}

fun setupBannerAdProviders(context: Context, providerConfig: String?) {
    val adViewProviderRegistry = AdViewProviderRegistryHolder.adViewProviderRegistry

    // The built-in provider goes in first, so the registry refuses, with a warning, any external
    // provider whose id is also richie.
    if (AdManagerHolder.isConfigured) {
        val richieProvider = RichieAdViewProvider(AdManagerHolder.adManager())
        adViewProviderRegistry.registerAdProvider("richie", richieProvider)
    }


    val extraProviders = context.resources.getStringArray(R.array.m_ad_view_providers)
    val externalProviders = createAdProviders(extraProviders, providerConfig)
    for (provider in externalProviders) {
        adViewProviderRegistry.registerAdProvider(provider.id, provider)
    }
}
