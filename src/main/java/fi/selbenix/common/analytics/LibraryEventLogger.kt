/*
 * Callers pass each event to onEvent and steer session, sign-in and attribute state through the
 * other methods; how that state is kept and sent is up to each implementation.
 */
package fi.selbenix.common.analytics

import org.json.JSONObject

/**
 * A destination for analytics events and session state.
 */
interface LibraryEventLogger {
    fun onEvent(event: Event)
    fun startSession()
    fun resumeSession()
    fun endSession()
    fun setSignedIn(isSignedIn: Boolean)
    fun setGlobalAttributes(globalAttributes: JSONObject?)
    fun addExternalAttributes(attributes: Map<String, Any>)
    fun removeExternalAttribute(externalAttribute: String)
}
