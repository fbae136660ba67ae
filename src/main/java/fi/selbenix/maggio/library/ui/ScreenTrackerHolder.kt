package fi.selbenix.maggio.library.ui

/**
 * Holds one process-wide ScreenTracker, created when the object is first accessed.
 */
object ScreenTrackerHolder {
    val screenTracker = ScreenTracker()
}
