package fi.selbenix.common

/**
 * Holds a value that may be null, where a stream or store can't carry null itself.
 */
data class Optional<T>(val value: T)
