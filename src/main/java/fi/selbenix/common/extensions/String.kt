package fi.selbenix.common.extensions

import android.net.Uri

/**
 * Encodes a string for including it in a url query.
 *
 * Unlike plain [Uri.encode], leaves the characters listed below unencoded.
 */
fun String?.encodeUrlQueryAllowed(): String? = Uri.encode(this,
        "!\$&\\'()*+,-./" +
                "0123456789:;=?@ABCDEFGHIJKLMNOPQRSTUVWXYZ" +
                "_abcdefghijklmnopqrstuvwxyz~")


/**
 * Calls [block] with the string and returns the original string.
 * @param block Closure which gets called with the string
 * @return returns given string if it's not null nor blank, otherwise null
 */
inline fun String?.ifNotNullOrBlank(block: (text: String) -> Unit): String? = when {
    // Whitespace-only strings count as blank, so the block is skipped for them as well as for
    // null.
    this.isNullOrBlank() -> null
    else -> this.apply { block.invoke(this) }
}

/**
 * Returns the string if not null or blank, otherwise null.
 */
fun String?.ifNotNullOrBlank(): String? = when {
    this.isNullOrBlank() -> null
    else -> this
}
