/*
 * Only Exception is caught and logged at debug level, so Errors still propagate.
 */
package fi.selbenix.common

/**
 * Runs block and returns its result, or null after logging when it throws.
 */
inline fun <T> tryCatch(block: () -> T): T? = try {
    block()
} catch (e: Exception) {
    Log.debug(e)
    null
}

@Suppress("UNCHECKED_CAST")
fun <T> Any?.unsafeCast(): T = this as T
