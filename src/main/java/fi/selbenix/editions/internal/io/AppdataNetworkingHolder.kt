/*
 * A process-wide holder whose networking must be configured before any editions request is built.
 */
package fi.selbenix.editions.internal.io

import fi.selbenix.ads.interfaces.IAppdataNetworking

/**
 * Holds the app's networking (the ad manager's), which the editions requests go through. Reading
 * it before [configure] throws.
 */
object AppdataNetworkingHolder {
    // Callers reach the holder as AppdataNetworkingHolder.INSTANCE from Kotlin too.
    val INSTANCE: AppdataNetworkingHolder get() = this

    /**
     * Being lateinit, a read before configure throws UninitializedPropertyAccessException; a later
     * configure replaces the value.
     */
    lateinit var appdataNetworking: IAppdataNetworking
        private set

    fun configure(appdataNetworking: IAppdataNetworking) {
        this.appdataNetworking = appdataNetworking
    }
}
