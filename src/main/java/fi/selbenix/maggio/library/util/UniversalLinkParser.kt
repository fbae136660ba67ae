/*
 * Resolves a URL to an edition, article, section front or nothing by running a caller-supplied
 * JavaScript script in one Duktape engine. The object keeps that engine open until invalidate
 * closes it. The script must define a parse function, and its return value is turned into JSON
 * text and read back with org.json.
 */
package fi.selbenix.maggio.library.util

import com.squareup.duktape.Duktape
import fi.selbenix.common.Log
import org.json.JSONObject

class UniversalLinkParser(val universalLinkParserJs: String) {
    private val jsEngine = Duktape.create()

    private fun tryParse(url: String): UniversalLinkParserResult {
        // The url is passed as an escaped JS string literal
        val js = universalLinkParserJs + " \n JSON.stringify(parse(" + JSONObject.quote(url) + "));"
        val jsResult = jsEngine.evaluate(js) as? String ?: return UniversalLinkParserResult.None
        if (jsResult.isBlank() || jsResult == "null" || jsResult == "undefined") {
            return UniversalLinkParserResult.None
        }
        val jsonObject = JSONObject(jsResult)
        val result = jsonObject.getString("result_type")
        if (result == "none") {
            return UniversalLinkParserResult.None
        }
        val id = jsonObject.optString("id") ?: return UniversalLinkParserResult.None
        // A missing page_number defaults to page 1, and only the edition case uses it.
        val pageNumber = jsonObject.optInt("page_number", 1)

        return when (result) {
            "edition" -> UniversalLinkParserResult.Edition(id, pageNumber)
            "article" -> UniversalLinkParserResult.Article(id)
            "section_front" -> UniversalLinkParserResult.SectionFront(id)
            else -> UniversalLinkParserResult.None
        }
    }

    fun parse(url: String): UniversalLinkParserResult {
        return try {
            tryParse(url)
        } catch (e: Exception) {
            Log.debug("Error evaluating js $e")
            UniversalLinkParserResult.None
        }
    }

    fun invalidate() {
        jsEngine.close()
    }
}
