/*
 * The host app's hook for receiving each editions analytics event.
 */
package fi.selbenix.editions

interface AnalyticsListener {
    fun onAnalyticsEvent(event: AnalyticsEvent)
}
