package fi.selbenix.maggio.library.analytics

import fi.selbenix.maggio.library.ui.ScreenTracker
import java.util.UUID

/**
 * Keeps an id for the screen on display; a new one is made whenever the screen tracker reports a
 * change.
 */
class ScreenIdCoordinator : ScreenTracker.ScreenTrackerListener {
    var screenId: String = UUID.randomUUID().toString()
        private set

    override fun onUserNavigatedToNewScreen() {
        screenId = UUID.randomUUID().toString()
    }
}
