/*
 * An index loop over a JSONArray that hands each element, read as an object, to a callback; an
 * empty array never calls it.
 */
package fi.selbenix.maggio.library.entitlements

import org.json.JSONArray
import org.json.JSONObject

/**
 * Calls block with the index and object of each element; an element that is not an object throws.
 */
internal fun traverseJSONArray(array: JSONArray, block: (index: Int, jsonObject: JSONObject) -> Unit) {
    for (index in 0 until array.length()) {
        block(index, array.getJSONObject(index))
    }
}
