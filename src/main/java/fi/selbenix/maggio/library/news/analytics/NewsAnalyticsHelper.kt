/*
 * Builds and writes article analytics events. Article data is flattened into string-keyed
 * attributes: the article is serialized with Gson, parsed back into a map with Jackson, stripped
 * of bulky keys and merged with its parsed analytics JSON under article-prefixed names.
 * articleEventWithName adds gesture, navigation, section and paymeter attributes before that step,
 * and the on-prefixed functions pass finished events to LibraryAnalytics.write.
 */
package fi.selbenix.maggio.library.news.analytics

import com.fasterxml.jackson.databind.ObjectMapper
import com.google.gson.Gson
import fi.selbenix.common.analytics.Event
import fi.selbenix.maggio.library.event.Gesture
import fi.selbenix.maggio.library.event.LibraryAnalytics
import fi.selbenix.maggio.library.model.TabConfiguration
import fi.selbenix.maggio.library.news.NewsArticle
import fi.selbenix.maggio.library.news.analytics.PageViewEventListener.PageViewEventNavigationSource
import java.util.HashMap
import java.util.Locale

const val EVENT_ARTICLE_PAGE_VIEW = "Article: page view"
const val EVENT_ARTICLE_CLOSED = "Article: closed"
const val EVENT_ARTICLE_PHOTOGALLERY_OPEN = "Article: Open slideshow"
const val EVENT_ARTICLE_PHOTOGALLERY_VIEW = "Article: Slide view"
const val EVENT_ARTICLE_PHOTOGALLERY_CLOSE = "Article: Close slideshow"
const val EVENT_PAYMETER_OVERLAY_DISPLAY = "Paymeter overlay: Display"
const val EVENT_PAYMETER_CONSUMED = "Paymeter: Article consumed"
const val EVENT_PAYMETER_GET_ACCESS_TAPPED = "Paymeter: Get access tapped"

const val ATTRIBUTE_GESTURE = "Gesture"
const val ATTRIBUTE_NAVIGATION_SOURCE = "NavigationSource"
const val ATTRIBUTE_SECTION = "Section"
const val ATTRIBUTE_PAYMETER_OVERLAY = "PaymeterOverlay"
const val ATTRIBUTE_PAYMETER_REMAINING_COUNT = "PaymeterRemainingCount"
const val ATTRIBUTE_PAYMETER_COSUMED_COUNT = "PaymeterConsumedCount"
const val ATTRIBUTE_PAYMETER_FREE_ARTICLES_FOR_PERIOD = "FreeArticlesForPeriod"
const val ATTRIBUTE_PAYMETER_CONSUMED = "PaymeterConsumed"

/**
 * Parses the article's analytics JSON into a map; any parsing exception gives null instead of
 * propagating.
 */
fun analyticsDataFromArticle(article: NewsArticle): HashMap<*, *>? {
    try {
        val mapper = ObjectMapper()
        return mapper.readValue<HashMap<*, *>>(article.analyticsData, HashMap::class.java)
    } catch (e: Exception) {}

    return null
}

fun analyticsParametersFromArticle(article: NewsArticle): Map<String, Any> {
    val gson = Gson()
    // The Gson-then-Jackson round trip turns the article's serialized fields into a generic map;
    // if parsing fails the map is empty and only analytics data remains.
    val articleJSON = gson.toJson(article) ?: return hashMapOf()
    val articleDict = articleJSON.let {
        try {
            val mapper = ObjectMapper()
            @Suppress("UNCHECKED_CAST") (mapper.readValue(it, HashMap::class.java) as HashMap<Any, Any>)
        } catch (e: Exception) {
            null
        } ?: hashMapOf()
    }

    // Drops these serialized fields so the raw analytics string, HTML body and media lists are not
    // sent as attributes; analytics data is added below in parsed form.
    listOf("analytics_data", "content_html_document", "photos", "assets").forEach { key ->
        articleDict.remove(key)
    }

    val newValue = hashMapOf<String, Any>()
    val mapper = ObjectMapper()

    // Parsed separately so each analytics entry becomes its own attribute; a null or malformed
    // string adds none.
    val analyticsData = article.analyticsData?.let {
        try {
            mapper.readValue(it, HashMap::class.java)
        } catch (e: Exception) {
            null
        }
    }

    // Example: analytics data {"id":"7"} gives article.analytics_data.id = "7"; entries with
    // non-string keys or null values are skipped.
    analyticsData?.forEach { key, value ->
        if (key is String && value != null) {
            newValue["article.analytics_data.$key"] = value
        }
    }

    // Each remaining top-level field becomes article.<field>; nested objects stay as maps or lists
    // and are not flattened further.
    articleDict.forEach { key, value ->
        if (key is String) {
            newValue["article.$key"] = value
        }
    }

    return newValue
}

/**
 * Same parsing as analyticsDataFromArticle but for the tab's section data; any parse exception
 * gives null.
 */
fun analyticsSectionDataFromTabConfig(tabConfig: TabConfiguration?): HashMap<*, *>? {
    try {
        val mapper = ObjectMapper()
        return mapper.readValue<HashMap<*, *>>(tabConfig?.analyticsData, HashMap::class.java)
    } catch (e: Exception) {}

    return null
}

fun articleEventWithName(
    eventName: String,
    article: NewsArticle,
    navigationSource: PageViewEventNavigationSource,
    gesture: Gesture,
    section: String,
    paymeterRemainingCount: Int,
    paymeterConsumedCount : Int,
    paymeterFreeArticlesForPeriod : Int,
    paymeterConsumed : Boolean
): Event {
    // Navigation source is lower-cased with Locale.ROOT so the value does not vary with device
    // language; e.g. a constant SEARCH is sent as search.
    var event = Event.create(eventName)
        .withAttribute(ATTRIBUTE_GESTURE, gesture.value)
        .withAttribute(ATTRIBUTE_NAVIGATION_SOURCE, navigationSource.toString().toLowerCase(Locale.ROOT))
        .withAttribute(ATTRIBUTE_SECTION, section)
        .withAttribute(ATTRIBUTE_PAYMETER_REMAINING_COUNT, paymeterRemainingCount)
        .withAttribute(ATTRIBUTE_PAYMETER_COSUMED_COUNT, paymeterConsumedCount)
        .withAttribute(ATTRIBUTE_PAYMETER_FREE_ARTICLES_FOR_PERIOD, paymeterFreeArticlesForPeriod)
        .withAttribute(ATTRIBUTE_PAYMETER_CONSUMED, paymeterConsumed)
    // Article attributes all carry the article. prefix, so they cannot overwrite the fixed
    // attribute names set above.
    event = libraryEventWithArticleParameters(event, article)

    return event
}

fun libraryEventWithArticleParameters(sourceEvent: Event, article: NewsArticle): Event {
    // Attributes are chained one by one, keeping whichever Event each withAttribute call returns.
    var event = sourceEvent
    for ((name, value) in analyticsParametersFromArticle(article)) {
        event = event.withAttribute(name, value)
    }
    return event
}

// The extension form that event writers chain onto their events.
@JvmName("eventWithArticleParameters")
fun Event.libraryEventWithArticleParameters(article: NewsArticle): Event = libraryEventWithArticleParameters(this, article)

fun onArticlePaymeterConsumed(
    article: NewsArticle,
    navigationSource: PageViewEventNavigationSource,
    gesture: Gesture,
    section: String,
    paymeterRemainingCount: Int,
    paymeterConsumedCount : Int,
    paymeterFreeArticlesForPeriod : Int,
    paymeterConsumed : Boolean
) {
    LibraryAnalytics.write(articleEventWithName(EVENT_PAYMETER_CONSUMED, article, navigationSource, gesture, section, paymeterRemainingCount, paymeterConsumedCount, paymeterFreeArticlesForPeriod, paymeterConsumed))
}

fun onPaymeterGetAccessTapped(article: NewsArticle) {
    // Carries only article parameters, with no gesture, section or paymeter attributes.
    LibraryAnalytics.write(libraryEventWithArticleParameters(Event.create(EVENT_PAYMETER_GET_ACCESS_TAPPED), article))
}

fun onArticlesViewClosed(
    article: NewsArticle,
    navigationSource: PageViewEventNavigationSource,
    gesture: Gesture,
    section: String,
    paymeterRemainingCount: Int,
    paymeterConsumedCount : Int,
    paymeterFreeArticlesForPeriod : Int,
    paymeterConsumed : Boolean
) {
    val event = articleEventWithName(EVENT_ARTICLE_CLOSED, article, navigationSource, gesture, section, paymeterRemainingCount, paymeterConsumedCount, paymeterFreeArticlesForPeriod, paymeterConsumed)
    LibraryAnalytics.write(event)
}
