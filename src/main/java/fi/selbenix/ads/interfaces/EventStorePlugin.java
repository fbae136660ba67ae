/*
 * Gets the event store when the analytics logger finishes initialising and whenever events are
 * consolidated.
 */
package fi.selbenix.ads.interfaces;

/**
 * Keeps its own events and moves them into the main event store when the uploader consolidates.
 */
public interface EventStorePlugin {
    void onAnalyticsLoggerInitCompleted(EventStore eventStore);

    void onConsolidateEvents(EventStore eventStore);
}
