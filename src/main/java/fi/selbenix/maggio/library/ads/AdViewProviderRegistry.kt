/*
 * Keeps ad providers by id, creates ad views through them, and pushes consent strings and the
 * context to every provider it holds.
 */
package fi.selbenix.maggio.library.ads

import android.content.Context
import fi.selbenix.common.AdViewContainer
import fi.selbenix.common.AdViewProvider
import fi.selbenix.common.Log
import fi.selbenix.common.privacypolicy.PrivacyPolicyConsentListener

class AdViewProviderRegistry : PrivacyPolicyConsentListener {
    private val registeredAdProviders = mutableMapOf<String, AdViewProvider>()

    fun registerAdProvider(
        id: String,
        provider: AdViewProvider
    ) {
        // The first registration for an id wins; later ones are dropped with a warning rather than
        // replacing it.
        if (registeredAdProviders.containsKey(id)) {
            Log.warn("Ad provider already registered: $id")
            return
        }

        registeredAdProviders[id] = provider
    }

    fun createAdView(
        adProvider: String,
        adData: String,
        width: Int,
        height: Int
    ): AdViewContainer? {
        // Returns null when no provider is registered under that id.
        return registeredAdProviders[adProvider]?.createAdView(adData, width, height)
    }

    /**
     * Only providers registered before this call get these strings; a provider registered
     * afterwards gets none until the next change.
     */
    override fun onPrivacyPolicyChanged(iabString: String, usString: String, acceptedKeys: List<String>) {
        for (provider in registeredAdProviders.values) {
            provider.setIabConsentString(iabString)
            provider.setUsPrivacyConsentString(usString)
        }
    }

    fun updateContext(context: Context?) {
        for (provider in registeredAdProviders.values) {
            provider.context = context
        }
    }
}
