/*
 * Runs a configured JavaScript filter function over a feed JSON string in a fresh Duktape engine,
 * passing the identifier and the parsed feed, and returns the stringified result. A null
 * identifier, a script error, or a result that is empty, null or undefined makes it return the
 * input feed unchanged.
 */
package fi.selbenix.maggio.library.news

import com.squareup.duktape.Duktape
import fi.selbenix.common.Log
import org.json.JSONObject

class FeedTransformer(private val feedFilterFunctionJs: String) {
    fun transform(feedJson: String, identifier: String?): String {
        if (identifier == null) {
            Log.debug("transform function can't be used, identifier is null")
            return feedJson
        }

        // The feed is inserted as a JSON-quoted string literal and turned into an object by
        // JSON.parse inside the script.
        val quotedFeedJson = JSONObject.quote(feedJson)
        // Quoted as a JS string literal so the identifier cannot alter the script
        val quotedIdentifier = JSONObject.quote(identifier)
        val duktape = Duktape.create()
        val script = """
            $feedFilterFunctionJs
            
            var feedInput = $quotedFeedJson;

            JSON.stringify(filter($quotedIdentifier, JSON.parse(feedInput)))
            
        """

        val result = try {
            duktape.evaluate(script) as String
        } catch (ex: Exception) {
            Log.debug("error using the transform function")
            Log.error(ex)
            // The engine is closed both on this error path and after success, before the result
            // checks.
            duktape.close()
            return feedJson
        }
        duktape.close()

        // Results that print as undefined or null, or that are blank, count as no output, and the
        // original feed is kept.
        if (result != "undefined"
            && result != "null"
            && result.isNotBlank()
        ) {
            return result
        }

        Log.debug("no results from the transform function")
        return feedJson
    }
}
