/*
 * Reads a JSON string field, returning null when it is missing or blank.
 */
package fi.selbenix.common.extensions

import org.json.JSONObject

fun JSONObject.nonEmptyString(key: String): String? = optString(key, "").let {
    when {
        it.isNullOrBlank() -> null
        else -> it
    }
}
