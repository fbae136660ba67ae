package fi.selbenix.maggio.library.ads

/**
 * The process-wide ad view provider registry, shared by the banner setup and the feeds.
 */
object AdViewProviderRegistryHolder {
    val adViewProviderRegistry = AdViewProviderRegistry()
}
