package fi.selbenix.common

/**
 * A box for a value that a callee sets for its caller (an out parameter). Declared out, so a
 * Mutable<IntSize> can be passed where a Mutable<IntSize?> is taken.
 */
class Mutable<out T> @JvmOverloads constructor(var value: @UnsafeVariance T? = null)
