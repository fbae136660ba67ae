package fi.selbenix.maggio.library.analytics

import java.util.UUID

/**
 * Keeps an id for the screen on display; a new one is made whenever the screen changes.
 */
class ScreenIdCoordinator {
    var screenId: String = UUID.randomUUID().toString()
        private set

    fun onScreenChanged() {
        screenId = UUID.randomUUID().toString()
    }
}
