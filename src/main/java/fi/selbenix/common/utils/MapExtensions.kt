package fi.selbenix.common.utils

/** The value under key, matching the key without regard to case (as HTTP header names are). */
fun <V> Map<String, V>.getCaseInsensitive(key: String): V? =
    this[key] ?: entries.firstOrNull { it.key.equals(key, ignoreCase = true) }?.value
