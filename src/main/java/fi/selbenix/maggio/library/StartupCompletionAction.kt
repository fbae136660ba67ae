/*
 * Finishes startup: initializes the application first only when the library activity should start
 * immediately, then always starts config sync and delayed initialization.
 */
package fi.selbenix.maggio.library

class StartupCompletionAction(
    private val startLibraryActivityImmediately: Boolean,
    private val app: MaggioStandaloneApp,
) : () -> Unit {
    override fun invoke() {
        if (startLibraryActivityImmediately) {
            app.initApplication()
        }

        app.startAppConfigSync()
        app.configureDelayedInitializationHandler()
    }
}
