/*
 * Turns analytics calls coming from web content into library events. processEvent accepts only the
 * richie.triggerAnalyticsEvent function name and parses its JSON parameters into an Event. It
 * optionally adds article parameters and then writes the event through LibraryAnalytics.
 */
package fi.selbenix.maggio.library.event

import com.fasterxml.jackson.databind.ObjectMapper
import fi.selbenix.common.Log
import fi.selbenix.common.analytics.Event
import fi.selbenix.maggio.library.news.NewsArticle
import fi.selbenix.maggio.library.news.analytics.libraryEventWithArticleParameters

class WebViewHttpEventProcessor {
    private fun eventFromParameters(parameters: String?): Event? {
        parameters ?: return null

        // The expected shape is {"payload":{"name":"Tap","params":{"x":1}}}, which yields an event
        // named Tap with attribute x = 1. A missing payload, name or params logs the raw
        // parameters and returns null.
        val parametersMap: Map<*, *> = ObjectMapper().readValue(parameters, HashMap::class.java)

        if (!parametersMap.containsKey("payload")) {
            Log.info("richie.triggerAnalyticsEvent invoked with wrong data: $parameters")
            return null
        }

        (parametersMap["payload"] as Map<*, *>).run {
            if (!containsKey("name") || !containsKey("params")) {
                Log.info("richie.triggerAnalyticsEvent invoked with wrong data: $parameters")
                return null
            }

            val name = get("name") as String
            val attributes = get("params") as Map<*, *>

            var event = Event.create(name)
            // Only string keys become attributes; values are passed on as parsed.
            attributes.forEach { traitEntry ->
                val key = traitEntry.key
                if (key is String) {
                    event = event.withAttribute(key, traitEntry.value)
                }
            }
            return event
        }
    }

    private fun shouldInterceptEvent(functionName: String?): Boolean =
        functionName == "richie.triggerAnalyticsEvent"

    private fun triggerAnalyticsEvent(event: Event) {
        LibraryAnalytics.write(event)
    }

    fun processEvent(functionName: String?, parameters: String?, newsArticle: NewsArticle? = null) {
        // A null or different function name, or parameters lacking the expected fields, results in
        // nothing being written.
        functionName ?: return
        if (!shouldInterceptEvent(functionName)) return

        if (functionName == "richie.triggerAnalyticsEvent") {
            eventFromParameters(parameters)?.let { event ->
                triggerAnalyticsEvent(newsArticle?.let { event.libraryEventWithArticleParameters(it) } ?: event)
            }
        } else {
            Log.info("Function not supported: $functionName")
        }
    }
}
