@file:JvmName("AssetAccessKt")

package fi.selbenix.maggio.library.n3k

import android.graphics.drawable.Drawable
import android.util.LruCache
import fi.selbenix.maggio.library.assetpacks.AssetPack
import java.io.File

// Wraps f so that non-null results are cached per key.
internal fun <V> LruCache<String, V>.memoized(f: (String) -> V?): (String) -> V? {
    // A cache hit skips f; a null result is never stored.
    return { key: String -> this[key] ?: f(key)?.also { body -> put(key, body) } }
}

// The asset pack's readers as functions of the file name.
internal fun AssetPack.packData(): (String) -> ByteArray? = { getDataFile(it) }

internal fun AssetPack.packFont(): (String) -> File? = { fontFile(it) }

internal fun AssetPack.packImage(): (String) -> Drawable? = { getDrawable(it) }
