/*
 * These are the counts passed to onStepCompleted; MaggioStandaloneApp reports the first two of
 * them.
 */
package fi.selbenix.maggio.library

/**
 * Launch steps in order; value is the number of steps done, shown by the launch progress bar.
 */
enum class LaunchCompletedSteps(val value: Int) {
    APP_CONFIG(1),
    DOWNLOAD_ASSET_PACK(2),
    ENSURE_FIREBASE_ID(3),
    APP_READY_TO_LAUNCH(4),
}
