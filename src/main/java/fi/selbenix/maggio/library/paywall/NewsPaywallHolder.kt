/*
 * Holds the app's news paywall. configure builds a meter on the given preferences and wraps it,
 * with the combined entitlements provider, in a NewsPaywall. Each later configure replaces the
 * paywall, and reading it before configure throws.
 */
package fi.selbenix.maggio.library.paywall

import android.content.SharedPreferences
import fi.selbenix.maggio.library.entitlements.MultiEntitlementsProviderHolder
import java.util.concurrent.TimeUnit

/**
 * The news paywall of the app. It meters against the combined entitlements; reading it before
 * configure throws.
 */
object NewsPaywallHolder {
    private var configuredPaywall: NewsPaywall? = null

    fun configure(
        preferences: SharedPreferences,
        freeArticlesPerPeriod: Int,
        periodLengthDays: Int,
        meterDisplayConfig: MeterDisplayConfig?,
        newsGlobalAccessEntitlements: List<String>?,
    ) {
        val meter = NewsPaywallMeter(
            preferences,
            freeArticlesPerPeriod,
            TimeUnit.DAYS.toMillis(periodLengthDays.toLong()),
            meterDisplayConfig,
            NewsPaywallHolderTimerFactory,
        )
        // The entitlements provider is read once, here, so that holder must already have its
        // provider.
        configuredPaywall = NewsPaywall(meter, MultiEntitlementsProviderHolder.multiEntitlementsProvider, newsGlobalAccessEntitlements)
    }

    /**
     * Lets callers check before reading paywall, which throws when nothing has been configured.
     */
    fun isConfigured(): Boolean = configuredPaywall != null

    @get:JvmName("paywall")
    val paywall: NewsPaywall
        get() = configuredPaywall ?: throw IllegalStateException("news paywall not configured")

    fun getPaywall(): NewsPaywall = paywall
}
