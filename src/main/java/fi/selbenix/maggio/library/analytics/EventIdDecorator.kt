package fi.selbenix.maggio.library.analytics

import fi.selbenix.common.analytics.Event
import java.util.UUID

/**
 * Gives each event its own id and the ids of the session and screen it happened in.
 */
class EventIdDecorator(
    private val sessionIdCoordinator: AnalyticsSessionIdCoordinator,
    private val screenIdCoordinator: ScreenIdCoordinator,
) {
    fun decorateEvent(event: Event) {
        event.withAttribute("EventId", UUID.randomUUID().toString())
            .withAttribute("SessionId", sessionIdCoordinator.sessionId)
            .withAttribute("ScreenId", screenIdCoordinator.screenId)
    }
}
