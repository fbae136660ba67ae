/*
 * Turns URLs into article-open requests: a JavaScript-backed parser classifies each URL, and only
 * article results invoke the callback with the stored bundle.
 */
package fi.selbenix.maggio.library.news

import android.os.Bundle
import fi.selbenix.maggio.library.util.UniversalLinkParser
import fi.selbenix.maggio.library.util.UniversalLinkParserResult

class NewsArticleLinkHandler(
    universalLinkParserJs: String,
    private val bundle: Bundle? = null,
    private val openArticleCallback: (articleUuid: String, bundle: Bundle?, completion: (Boolean) -> Unit) -> Unit,
) {
    private val linkParser = UniversalLinkParser(universalLinkParserJs)

    /**
     * For non-article URLs it returns false without calling completion; for articles, completion
     * is handed to the callback.
     */
    fun handleUrl(url: String, completion: (Boolean) -> Unit): Boolean {
        val result = linkParser.parse(url)
        if (result !is UniversalLinkParserResult.Article) {
            return false
        }
        openArticleCallback(result.id, bundle, completion)
        return true
    }
    fun invalidate() {
        linkParser.invalidate()
    }
}
