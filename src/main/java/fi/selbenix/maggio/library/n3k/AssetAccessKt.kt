@file:JvmName("AssetAccessKt")

package fi.selbenix.maggio.library.n3k

import android.util.LruCache

// Wraps f so that non-null results are cached per key.
internal fun <V> LruCache<String, V>.memoized(f: (String) -> V?): (String) -> V? {
    // A cache hit skips f; a null result is never stored.
    return { key: String -> this[key] ?: f(key)?.also { body -> put(key, body) } }
}
