/*
 * Callbacks that arrive before the first set are queued, and all of them run on that first set;
 * later sets replace the value without calling anyone, because the queue is empty by then.
 */
package fi.selbenix.common.promise

/**
 * A value that is set once it has been made and may be replaced later. get() gives it or null;
 * get(callback) calls back with it now, or as soon as it is set.
 */
class ProviderSingleWrapper<T> {
    private var value: T? = null
    private val waiting = mutableListOf<(T) -> Unit>()

    fun set(newValue: T) {
        // The value is stored and the waiting list is taken inside the lock, so a callback
        // registered at the same time is either handed the value or queued, never both.
        val callbacks = synchronized(this) {
            value = newValue
            waiting.toList().also { waiting.clear() }
        }
        // Callbacks run outside the lock on the setter's thread, so a callback that calls get or
        // set does not block on this lock.
        callbacks.forEach { it(newValue) }
    }

    @Synchronized
    fun get(): T? = value

    fun get(callback: (T) -> Unit) {
        val current = synchronized(this) {
            value ?: run {
                waiting.add(callback)
                null
            }
        }
        current?.let(callback)
    }
}
