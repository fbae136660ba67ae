/*
 * The JSON is built anew on each toString call, so it shows the map as it is at that moment.
 */
package fi.selbenix.common.analytics.http

import org.json.JSONObject

/**
 * A map written as JSON text by toString; nested maps, lists and arrays become JSON too.
 */
class AnalyticsJsonWrapper(private val map: Map<String, Any?>) {
    override fun toString(): String = JSONObject(map).toString()
}
