/*
 * Gson deserializer that turns a JSON string into its UTF-8 bytes. A missing value, a JSON null, a
 * number, a boolean, an array or an object yields null.
 */
package fi.selbenix.maggio.library.news

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class NewsArticleContentHtmlDeserializer : JsonDeserializer<ByteArray> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): ByteArray? {
        return if (json?.isJsonPrimitive == true && json.asJsonPrimitive.isString) {
            // In UTF-8, "aé" encodes to three bytes: one for "a" and two for "é".
            return json.asJsonPrimitive.asString.toByteArray(Charsets.UTF_8)
        } else {
            null
        }
    }
}
