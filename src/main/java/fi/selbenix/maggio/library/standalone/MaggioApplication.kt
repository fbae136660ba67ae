/*
 * Runs once per process in onCreate; setup must complete before the standalone start, which needs
 * its user profile.
 */
package fi.selbenix.maggio.library.standalone

import android.app.Application

import fi.selbenix.maggio.library.AppSetup
import fi.selbenix.maggio.library.MaggioStandalone

/** The app's Application: builds AppSetup (and through it the app's holders) and starts the launch. */
class MaggioApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        val appSetup = AppSetup(this)
        MaggioStandalone.start(this, appSetup.userProfile)
    }
}
