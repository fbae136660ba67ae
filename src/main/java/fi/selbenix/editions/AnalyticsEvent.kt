package fi.selbenix.editions

import android.app.Activity

/**
 * An editions analytics event as handed to the host app: its id, its attributes as strings and the
 * activity it happened in, if any.
 */
data class AnalyticsEvent(
    val id: AnalyticsEventId,
    val attributes: Map<String, String>,
    val activity: Activity?,
)
