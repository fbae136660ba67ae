package fi.selbenix.maggio.library.analytics

import java.util.UUID

/**
 * Keeps the id of the current analytics session: a new one on each start, the same one on resume
 * (unless no session has started yet).
 */
class AnalyticsSessionIdCoordinator {
    var sessionId: String? = null
        private set

    fun onStartSession() {
        sessionId = UUID.randomUUID().toString()
    }

    fun onResumeSession() {
        if (sessionId == null) {
            onStartSession()
        }
    }
}
