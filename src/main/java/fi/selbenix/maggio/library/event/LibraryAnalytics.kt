/*
 * Fans analytics calls out to a list of event loggers kept in one process-wide object. configure
 * must run first. It stores the session id coordinator, event id decorator, screen id coordinator
 * and loggers, and only the first call takes effect. Session calls notify the session coordinator
 * and then every logger. write gives each event an id through the decorator before handing it to
 * every logger. Before configuration, calls only log warnings and reach no logger.
 */
package fi.selbenix.maggio.library.event

import fi.selbenix.common.Log
import fi.selbenix.common.analytics.Event
import fi.selbenix.common.analytics.LibraryEventLogger
import fi.selbenix.editions.internal.event.EventWriter
import fi.selbenix.maggio.library.analytics.AnalyticsSessionIdCoordinator
import fi.selbenix.maggio.library.analytics.EventIdDecorator
import fi.selbenix.maggio.library.analytics.ScreenIdCoordinator
import org.json.JSONObject

object LibraryAnalytics : EventWriter {

    /**
     * Preference key under which extra global attributes are stored as a JSON string; the loggers
     * creator reads it when building loggers.
     */
    const val EXTRA_GLOBAL_ATTRIBUTES = "global_attributes"

    private var eventIdDecorator: EventIdDecorator? = null
    private var analyticsSessionIdCoordinator: AnalyticsSessionIdCoordinator? = null
    private var eventLoggers: List<LibraryEventLogger>? = null
    private var screenIdCoordinator: ScreenIdCoordinator? = null

    /**
     * Runs the block on each logger in list order, and the mapped result is discarded. A null list
     * means configure has not run, and only logs a warning; an empty configured list does nothing
     * and logs nothing.
     */
    private fun mapFunctionToLoggers(block: (LibraryEventLogger) -> Unit) {
        eventLoggers?.map(block) ?: run {
            Log.warn("No event loggers have been set!")
        }
    }

    fun addExternalAttributes(attributes: Map<String, Any>) {
        mapFunctionToLoggers { it.addExternalAttributes(attributes) }
    }

    fun configure(
        loggers: List<LibraryEventLogger>,
        analyticsSessionIdCoordinator: AnalyticsSessionIdCoordinator,
        eventIdDecorator: EventIdDecorator,
        screenIdCoordinator: ScreenIdCoordinator
    ) {
        // The first configuration wins: a second call logs an error and keeps the earlier
        // coordinators and loggers.
        if (isEventLoggingConfigured()) {
            Log.error("Event logging has already been configured.")
            return
        }

        this.analyticsSessionIdCoordinator = analyticsSessionIdCoordinator
        this.eventIdDecorator = eventIdDecorator
        this.screenIdCoordinator = screenIdCoordinator

        // Assigned last, since isEventLoggingConfigured checks this field alone.
        eventLoggers = loggers
    }

    fun endSession() {
        mapFunctionToLoggers { it.endSession() }
    }

    fun isEventLoggingConfigured(): Boolean {
        return eventLoggers != null
    }

    fun removeExternalAttribute(externalAttribute: String) {
        mapFunctionToLoggers { it.removeExternalAttribute(externalAttribute) }
    }

    fun resumeSession() {
        analyticsSessionIdCoordinator?.onResumeSession() ?: run {
            Log.warn("Use configure before using this class")
        }

        mapFunctionToLoggers { it.resumeSession() }
    }

    fun setExtraGlobalAttributes(globalAttributes: JSONObject?) {
        mapFunctionToLoggers { it.setGlobalAttributes(globalAttributes) }
    }

    fun setSignedIn(isSignedIn: Boolean) {
        mapFunctionToLoggers { it.setSignedIn(isSignedIn) }
    }

    fun startSession() {
        analyticsSessionIdCoordinator?.onStartSession() ?: run {
            Log.warn("Use configure before using this class")
        }

        mapFunctionToLoggers { it.startSession() }
    }

    override fun write(event: Event) {
        // The id is added to the event before any logger sees it. When unconfigured, this warns
        // and mapFunctionToLoggers then warns a second time.
        eventIdDecorator?.decorateEvent(event) ?: run {
            Log.warn("Use configure before using this class")
        }

        mapFunctionToLoggers { it.onEvent(event) }
    }
}
