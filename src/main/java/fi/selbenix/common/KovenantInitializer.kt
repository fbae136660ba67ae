/*
 * configureKovenant only delegates to Kovenant's Android starter, so one call at startup applies
 * this setup.
 */
package fi.selbenix.common

import nl.komponents.kovenant.android.startKovenant

/**
 * Sets Kovenant up for Android: promise work on background threads, and the UI context
 * (successUi, failUi, alwaysUi) on the main thread.
 */
object KovenantInitializer {
    fun configureKovenant() {
        startKovenant()
    }
}
