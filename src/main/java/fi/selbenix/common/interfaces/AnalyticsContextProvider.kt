/*
 * A single call returns the whole set of shared analytics attributes as one JSONObject.
 */
package fi.selbenix.common.interfaces

import org.json.JSONObject

/**
 * Gives the attributes every analytics event carries (device, session, consent...).
 */
interface AnalyticsContextProvider {
    fun analyticsContext(): JSONObject
}
