/*
 * Runs the post-launch sequence once launch results arrive: analytics token, paywall setup, ready
 * notification, then content refresh and launch event.
 */
package fi.selbenix.maggio.library

class LaunchResultsHandler(private val app: MaggioStandaloneApp) : (List<Any>) -> Unit {
    override fun invoke(results: List<Any>) {
        // The second result must be the user token String; a shorter list or another type throws
        // here.
        app.setUserTokenInAnalytics(results[1] as String)
        app.configurePaywallHtmlProvider()

        app.launchLogListener.onLogChanged("App ready to launch")
        app.launchLogListener.onStepCompleted(LaunchCompletedSteps.APP_READY_TO_LAUNCH.value)
        app.appLaunchListener?.onAppReadyToLaunch()

        app.refreshContentAfterLaunch()
        app.registerLaunchEvent()
    }
}
