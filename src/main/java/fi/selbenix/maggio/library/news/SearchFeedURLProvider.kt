package fi.selbenix.maggio.library.news

import java.net.URLEncoder

/**
 * Converts a query string into feed url based on a template.
 */
class SearchFeedURLProvider(private val urlTemplate: String) {

    fun getUrl(queryContent: String): String {
        // Form encoding turns spaces into "+", so "a b&c" becomes "a+b%26c". Every "{{query}}" in
        // the template is replaced.
        val encoded = URLEncoder.encode(queryContent, "utf-8")

        return urlTemplate.replace("{{query}}", encoded)
    }
}
