/*
 * Turns feed JSON into a NewsFeed in two passes over the same string. One pass reads the
 * "articles" array as plain maps with the content, photo and asset fields removed. The other uses
 * a Gson set up with custom type adapters to build the typed feed. Each parsed NewsArticle then
 * gets its raw map by string id, and articles with an external browser URL have their HTML content
 * and content URL cleared.
 */
package fi.selbenix.maggio.library.news

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import fi.selbenix.maggio.library.news.model.NewsAsset
import fi.selbenix.maggio.library.news.model.NewsPhoto

import java.util.Date

object NewsFeedParser {
    /**
     * Built once with adapters for item, date, photo, byte array and asset-list types, and reused
     * for every feed.
     */
    private val gson: Gson = GsonBuilder()
        .registerTypeAdapter(NewsItem::class.java, NewsItemTypeDeserializer())
        .registerTypeAdapter(Date::class.java, DateTypeDeserializer())
        .registerTypeAdapter(NewsPhoto::class.java, NewsPhotoParser())
        .registerTypeAdapter(ByteArray::class.java, NewsArticleContentHtmlDeserializer())
        .registerTypeAdapter(TypeToken.getParameterized(List::class.java, NewsAsset::class.java).type, NewsAssetListDeserializer())
        .create()

    @Throws(Exception::class)
    fun parseNewsFeed(json: String?): NewsFeed {
        if (json == null) {
            // Null input is rejected before any parsing.
            throw Exception("Null JSON")
        }

        val rawArticles = parseRawArticleList(json)

        // Only entries whose "id" is a JSON string are indexed; with duplicate ids, toMap keeps
        // the last.
        val rawArticlesById = rawArticles
            .mapNotNull { it["id"]?.let { id -> if (id is String) Pair(id, it) else null } }
            .toMap()

        val newsFeed = gson.fromJson(json, NewsFeed::class.java)
        // A feed without items is treated as empty.
        val items = newsFeed.items ?: arrayOf()

        for (item in items) {
            if (item is NewsArticle) {
                val id = item.id
                // An article with no id or no matching raw entry gets null raw values.
                item.rawValues = if (id != null) rawArticlesById[id] else null

                // An external browser URL takes precedence, so stored HTML and the content URL are
                // dropped.
                if (item.externalBrowserUrl != null) {
                    item.clearContentHTMLDocument()
                    item.contentExternalUrl = null
                }
            }
        }

        return newsFeed
    }

    @Throws(Exception::class)
    fun parseRawArticleList(json: String): List<MutableMap<String, Any?>> {
        val mapType = object : TypeToken<Map<String, List<MutableMap<String, Any?>>>>() {}.type
        // Uses plain Gson without the custom adapters, so each article stays a generic map.
        val result: Map<String, List<MutableMap<String, Any?>>> = Gson().fromJson(json, mapType)
        // A missing "articles" key throws, so parseNewsFeed fails before the typed pass.
        val articles = result["articles"] ?: throw Exception("Raw articles not found")

        for (article in articles) {
            // These keys are dropped so the raw values attached to articles leave out content,
            // photos and assets.
            article.remove("content_html_document")
            article.remove("photos")
            article.remove("assets")
        }

        return articles
    }

    /**
     * Builds a new instance on each call, with the same adapters as the feed parser except the
     * item adapter.
     */
    fun singleArticleGson(): Gson {
        return GsonBuilder()
            .registerTypeAdapter(Date::class.java, DateTypeDeserializer())
            .registerTypeAdapter(NewsPhoto::class.java, NewsPhotoParser())
            .registerTypeAdapter(ByteArray::class.java, NewsArticleContentHtmlDeserializer())
            .registerTypeAdapter(TypeToken.getParameterized(List::class.java, NewsAsset::class.java).type, NewsAssetListDeserializer())
            .create()
    }
}
