/*
 * Merges several feed JSON documents by running a JavaScript merge function in an embedded Duktape
 * engine. The "articles" array is taken from each input, and all arrays are written into a JS
 * variable named feeds. The script must define merge(feeds), and the stringified {"articles": ...}
 * object is returned.
 */
package fi.selbenix.maggio.library.localnews

import com.fasterxml.jackson.databind.ObjectMapper
import com.squareup.duktape.Duktape
import fi.selbenix.common.Log
import fi.selbenix.common.analytics.http.AnalyticsJsonWrapperArray
import fi.selbenix.common.tryCatch

class LocalNewsFeedsMerger(private val functionProvider: () -> String?) {
    fun merge(feeds: List<String>): String? {
        // Empty input returns before the script is loaded or an engine is created.
        if (feeds.isEmpty()) return null

        // functionProvider runs on every merge, so the script source is read again each time.
        val mergeFunction: String = functionProvider() ?: return null

        val duktape: Duktape = Duktape.create()
        val result: String

        val feedDatas: MutableList<List<*>> = mutableListOf()
        // Inputs that are not JSON objects, or whose "articles" is not a list, are skipped. For
        // example, 3 feeds with 1 malformed give feeds two arrays.
        feeds.forEach { feedData ->
            val articles = tryCatch {
                val objectMapper = ObjectMapper()
                val item = objectMapper.readValue(feedData, HashMap::class.java) as? Map<*, *>
                item?.get("articles") as? List<*>
            }
            if (articles != null) {
                feedDatas.add(articles)
            }
        }

        val jsCode = "\n" +
            "            $mergeFunction\n" +
            "\n" +
            "            var feeds = " + AnalyticsJsonWrapperArray(feedDatas).toString() + "\n" +
            "\n" +
            "            var mergedFeed = { \"articles\" : merge(feeds) }\n" +
            "\n" +
            "            JSON.stringify(mergedFeed)\n" +
            "        \n" +
            "        "

        try {
            // A non-string script result fails this cast and is handled like any other evaluation
            // error.
            result = duktape.evaluate(jsCode) as String
        } catch (ex: Exception) {
            Log.error(ex)
            duktape.close()
            return null
        }

        duktape.close()

        // A literal "undefined", a literal "null" or a blank string counts as no output.
        if (result != "undefined" && result != "null" && !result.isBlank()) {
            return result
        }

        return null
    }
}
