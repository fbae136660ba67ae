package fi.selbenix.maggio.library.n3k.functions

/**
 * An Int, Long or whole Double as an Int; anything else gives null.
 */
internal fun numberAsInt(value: Any?): Int? = when (value) {
    is Int -> value
    is Long -> value.toInt()
    is Double -> value.toInt().takeIf { it.toDouble() == value }
    else -> null
}
