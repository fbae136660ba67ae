/*
 * Lets Gson choose a concrete NewsItem type from the "list_layout_style" field: "ad" produces a
 * NewsBannerAd and any other value a NewsArticle, each through the context's normal
 * deserialization. Input that is not an object, or that lacks the field, raises
 * IllegalStateException.
 */
package fi.selbenix.maggio.library.news

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import fi.selbenix.maggio.library.news.banner.NewsBannerAd
import java.lang.reflect.Type

class NewsItemTypeDeserializer : JsonDeserializer<NewsItem> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): NewsItem {
        if(json.isJsonObject && json.asJsonObject.has("list_layout_style")) {
            val layoutStyle = json.asJsonObject["list_layout_style"].asString

            return when(layoutStyle){
                "ad" -> context.deserialize(json, NewsBannerAd::class.java)
                else -> context.deserialize(json, NewsArticle::class.java)
            }
        } else throw IllegalStateException("Wrong format for NewsItem object, \"list_layout_style\" is mandatory.")
    }
}
