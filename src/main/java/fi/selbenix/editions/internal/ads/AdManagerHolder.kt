/*
 * One process-wide slot: configure stores the manager, and isConfigured lets callers check first,
 * because adManager throws IllegalStateException while it is empty.
 */
package fi.selbenix.editions.internal.ads

import fi.selbenix.ads.AdManager

/**
 * The app's one AdManager. Reading it before configure throws.
 */
object AdManagerHolder {
    private var configuredAdManager: AdManager? = null

    val isConfigured: Boolean
        get() = configuredAdManager != null

    /**
     * A later call replaces the stored manager.
     */
    fun configure(adManager: AdManager) {
        configuredAdManager = adManager
    }

    fun adManager(): AdManager =
        configuredAdManager ?: throw IllegalStateException("AdManager not configured")
}
