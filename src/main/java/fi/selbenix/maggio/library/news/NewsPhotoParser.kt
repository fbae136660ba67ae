/*
 * A Gson deserializer that turns a JSON photo object into a NewsPhoto. String fields go through
 * parseString, missing booleans get defaults, and analytics data is kept as raw JSON text. An
 * object without a string remote_url is rejected with an exception.
 */
package fi.selbenix.maggio.library.news

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import fi.selbenix.maggio.library.news.model.NewsPhoto
import java.lang.reflect.Type

// A string value of the photo object, or null when the key is missing or not a string.
private fun parseString(key: String, dict: JsonObject): String? =
    dict.get(key)?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isString }?.asString

class NewsPhotoParser : JsonDeserializer<NewsPhoto> {
    override fun deserialize(json: JsonElement, typeOfT: Type, ctx: JsonDeserializationContext): NewsPhoto {
        // Throws if the element is not a JSON object.
        val dict = json.asJsonObject

        val remoteUrl = parseString("remote_url", dict)
        val caption = parseString("caption", dict)
        val localName = parseString("local_name", dict)
        val publisherRemoteUrl = parseString("publisher_remote_url", dict)
        // Defaults to true when the key is absent. An explicit JSON null or a non-primitive value
        // makes asBoolean throw.
        val requiredByHTML = dict.get("required_by_html")?.asBoolean ?: true
        // Any JSON value is kept as its serialized text. For example, an object becomes its JSON
        // string.
        val analyticsData = dict.get("analytics_data")?.toString()
        val scaleToDeviceDimensions = dict.get("scale_to_device_dimensions")?.asBoolean ?: false

        // Checked after all reads, so a bad boolean field fails before this.
        if (remoteUrl == null) {
            throw Exception("Invalid NewsArticle dict")
        }

        return NewsPhoto(remoteUrl, caption, localName, publisherRemoteUrl, requiredByHTML, analyticsData, scaleToDeviceDimensions)
    }
}
