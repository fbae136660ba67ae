/*
 * Each toString call builds a fresh JSONArray from the list as it is then.
 */
package fi.selbenix.common.analytics.http

import org.json.JSONArray

/**
 * A list written as JSON text by toString; nested maps, lists and arrays become JSON too.
 */
class AnalyticsJsonWrapperArray(private val list: List<*>) {
    override fun toString(): String = JSONArray(list).toString()
}
