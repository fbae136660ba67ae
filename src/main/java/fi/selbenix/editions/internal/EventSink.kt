/*
 * Converts internal analytics events into the public AnalyticsEvent and forwards each one to the
 * AnalyticsListener.
 */
package fi.selbenix.editions.internal

import androidx.collection.SimpleArrayMap
import fi.selbenix.common.analytics.Event
import fi.selbenix.editions.AnalyticsEvent
import fi.selbenix.editions.AnalyticsEventId
import fi.selbenix.editions.AnalyticsListener
import fi.selbenix.editions.internal.event.EventWriter

internal class EventSink(private val analyticsListener: AnalyticsListener) : EventWriter {
    override fun write(event: Event) {
        // Events whose name matches no AnalyticsEventId id are dropped without notice.
        val analyticsEventId = AnalyticsEventId.values().firstOrNull { it.id == event.name } ?: return
        val attributes = event.attributes ?: SimpleArrayMap()
        val map = mutableMapOf<String, String>()
        for (i in 0 until attributes.size()) {
            // Null values are skipped and the rest are turned into strings, so a count attribute
            // of 3 reaches the listener as "3".
            attributes.valueAt(i)?.let { value ->
                map[attributes.keyAt(i)] = value.toString()
            }
        }
        analyticsListener.onAnalyticsEvent(
            AnalyticsEvent(analyticsEventId, map, event.activity)
        )
    }
}
