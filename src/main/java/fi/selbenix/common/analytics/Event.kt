/*
 * Built through create and filled by chaining withAttribute. The attribute map is made only when
 * the first attribute is added, so an event without any has null attributes. A repeated key
 * overwrites the earlier value.
 */
package fi.selbenix.common.analytics

import android.app.Activity
import androidx.collection.SimpleArrayMap

/**
 * An analytics event: a name and attributes; withAttribute adds to this event and returns it.
 */
class Event private constructor(val name: String) {
    var attributes: SimpleArrayMap<String, Any?>? = null
        private set

    /** The activity the event happened in, if any. */
    var activity: Activity? = null

    fun withAttribute(key: String, value: Any?): Event {
        (attributes ?: SimpleArrayMap<String, Any?>().also { attributes = it }).put(key, value)
        return this
    }

    override fun toString(): String = "Event($name, $attributes)"

    companion object {
        @JvmStatic
        fun create(name: String): Event = Event(name)
    }
}
