/*
 * Gson deserializer that reads a JSON array into a list of NewsAsset, dropping null elements with
 * a warning.
 */
package fi.selbenix.maggio.library.news

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import fi.selbenix.common.Log
import fi.selbenix.maggio.library.news.model.NewsAsset
import java.lang.reflect.Type

class NewsAssetListDeserializer : JsonDeserializer<List<NewsAsset>> {
    /**
     * A fresh default Gson is used instead of the passed context, so adapters registered on the
     * outer Gson are not applied to the elements.
     */
    private val gson = Gson()

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?,
    ): List<NewsAsset>? {
        // JSON null gives a null list. A non-array element makes asJsonArray throw
        // IllegalStateException.
        val json = json ?: return null
        // For example, [a, null, b] yields two assets and logs one warning.
        return json.asJsonArray.mapNotNull<JsonElement?, NewsAsset> { element ->
            if (element !is JsonNull) {
                gson.fromJson(element, NewsAsset::class.java)
            } else {
                Log.warn { "Null elements in news asset list" }
                null
            }
        }
    }
}
