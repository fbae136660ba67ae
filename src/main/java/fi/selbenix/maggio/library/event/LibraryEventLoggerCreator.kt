/*
 * Builds an event logger by reflection from a class object. Exceptions thrown while constructing,
 * and a missing no-argument constructor, propagate to the caller. The global attributes, null
 * included, are set only when the instance is a LibraryEventLogger.
 */
package fi.selbenix.maggio.library.event

import android.content.Context
import fi.selbenix.common.analytics.LibraryEventLogger
import org.json.JSONObject

object LibraryEventLoggerCreator {
    /**
     * Instantiates a logger class named in the config, with a Context constructor if it has one,
     * else a no-argument one. Null when the class is no event logger.
     */
    fun initializeEventLogger(context: Context, clazz: Class<*>, globalAttributes: JSONObject?): LibraryEventLogger? {
        val instance = try {
            clazz.getConstructor(Context::class.java).newInstance(context)
        } catch (e: NoSuchMethodException) {
            clazz.getConstructor().newInstance()
        }
        return (instance as? LibraryEventLogger)?.also { it.setGlobalAttributes(globalAttributes) }
    }
}
