/*
 * Adds context to log messages and drops those above a level threshold. Context is a stack of
 * key/value maps: callers push with addContext or addContextKey and remove with popContext or
 * clearContext, and those changes run under a lock on the instance. Each level method passes a
 * fixed number to log, which flattens the current context into a suffix and sends the text to
 * Log.log, or prints it when useLogging is false.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.Log

/**
 * A very thin wrapper for Log.log that provides some syntactic sugar for logging with context.
 */
class StylingLog(
    private val useLogging: Boolean = true,
) {
    private var context = mutableListOf<Map<String, Any>>()
    /**
     * Lower numbers are more severe: error (2) through debug (5) pass, while verbose (6) is always
     * dropped.
     */
    private var showLogsLevelAtOrBelow = 5

    /**
     * Adding context will result in all following log messages to have the current context variables logged.
     */
    fun addContext(entry: Map<String, Any>) {
        synchronized(this) {
            context.add(entry)
        }
    }

    fun addContextKey(key: String, value: Any) {
        addContext(mapOf(key to value))
    }

    fun clearContext() {
        synchronized(this) {
            this.context.clear()
        }
    }

    fun contextContains(predicate: (String, Any) -> Boolean): Boolean {
        return context.any { it.any { (k, v) -> predicate(k, v) } }
    }

    fun debug(message: String, error: Throwable? = null, extraContext: Map<String, Any>? = null) {
        log(5, message, error, extraContext)
    }
    fun error(message: String, error: Throwable? = null, extraContext: Map<String, Any>? = null) {
        log(2, message, error, extraContext)
    }
    fun info(message: String, error: Throwable? = null, extraContext: Map<String, Any>? = null) {
        log(4, message, error, extraContext)
    }
    // The previous context items are removed in a LIFO order.
    fun popContext() {
        synchronized(this) {
            if (this.context.isNotEmpty()) {
                context.removeLast()
            }
        }
    }

    fun verbose(message: String, error: Throwable? = null, extraContext: Map<String, Any>? = null) {
        log(6, message, error, extraContext)
    }

    fun warn(message: String, error: Throwable? = null, extraContext: Map<String, Any>? = null) {
        log(3, message, error, extraContext)
    }

    private fun log(level: Int, message: String, error: Throwable?, extraContext: Map<String, Any>? = null) {
        if (level > showLogsLevelAtOrBelow) {
            return
        }

        // The list is copied under the lock, and extraContext goes only into that copy, so it
        // lasts for one message. Entries keep push order: [{a=1},{b=2}] gives "a: 1, b: 2".
        val context = synchronized(this) {
            if (extraContext != null) context.toMutableList().apply { add(extraContext) } else context.toList()
        }.flatMap { it.entries }
            .map { (key, value) -> "$key: $value" }
            .joinToString()

        // With no context entries, the message is left unchanged.
        val message = if (context.isNotEmpty()) {
            "$message $context"
        } else {
            message
        }

        if (useLogging) {
            Log.log(level, message, error, 1)
        } else {
            print("$level: $message${error?.toString() ?: ""}")
        }
    }
}
