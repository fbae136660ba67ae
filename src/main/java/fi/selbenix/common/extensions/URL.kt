package fi.selbenix.common.extensions

import fi.selbenix.common.Log
import java.net.URL

/**
 * Returns the query items of the URL in a list, where their order is
 * preserved.
 *
 * The returned values are not URL percent or form encoded.
 *
 * This method can be used to get the query items in a simple form.
 */
fun URL.queryParams(): List<QueryKeyValuePair> {
    val parsed = mutableListOf<QueryKeyValuePair>()

    val query = query
    // This is true when the query is null (null != false) or blank.
    if (query?.isNullOrBlank() != false) return parsed

    val queryItems = query.split("&")
    queryItems.forEach { token ->
        token.split("=").let {

            // An item like "a=b=c" splits into three parts and is dropped, not truncated.
            if (it.size > 2) {
                Log.warn("Unsupported component size: ${it.size} ($token)")
                return@forEach
            }

            // "flag" gives key "flag" with a null value. An empty item from "&&" gives key "".
            val key = it.component1()
            val value = when (it.size) {
                2 -> { it.component2() }
                else -> { null }
            }
            parsed.add(QueryKeyValuePair(key, value))
        }
    }
    return parsed
}
