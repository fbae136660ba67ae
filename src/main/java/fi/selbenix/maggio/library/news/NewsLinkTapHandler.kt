/*
 * Decides whether a tapped URL is a news article link and, if so, opens that article. A
 * NewsArticleLinkHandler is built with the extractor script and the bundle. Its callback reads the
 * navigation source and the front-tab flag from the link data and passes them to the article
 * opener. The string is first parsed as a URL, and a failed parse returns false.
 */
package fi.selbenix.maggio.library.news

import android.os.Bundle
import fi.selbenix.common.tryCatch
import fi.selbenix.maggio.library.news.analytics.PageViewEventListener
import java.net.URL

class NewsLinkTapHandler(
    private val articleOpener: NewsArticleOpener,
    private val articlesLinkIdExtractorJs: String
) {
    fun conditionallyOpenArticleForURL(url: String, bundle: Bundle?): Boolean {
        val articleLinkHandler = NewsArticleLinkHandler(
            articlesLinkIdExtractorJs,
            bundle
        ) { articleId, data, onArticleOpened ->
            val source = (data?.getSerializable("navigation_source") as? PageViewEventListener.PageViewEventNavigationSource) ?: PageViewEventListener.PageViewEventNavigationSource.ARTICLE
            // With no data, or no navigation source in it, the source defaults to ARTICLE and the
            // front tab update to true.
            val updateFrontTab = data?.getBoolean("update_front_tab") ?: true
            articleOpener.openArticleId(articleId, null, source, true, updateFrontTab, onArticleOpened)
        }
        val validatedUrl = tryCatch { URL(url) }
        // Only the null branch skips the handler, so a string rejected by URL() answers false,
        // meaning not handled.
        return if (validatedUrl != null) {
            articleLinkHandler.handleUrl(validatedUrl.toString()) {
            }
        } else {
            false
        }
    }
}
