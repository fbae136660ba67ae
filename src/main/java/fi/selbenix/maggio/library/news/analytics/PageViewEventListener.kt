/*
 * Receives a call for each article page reached, with how it was reached, the gesture, the section
 * and the paymeter counts. A separate call covers pages shown under an overlay, and one more comes
 * when the article view closes.
 */
package fi.selbenix.maggio.library.news.analytics

import fi.selbenix.maggio.library.event.Gesture
import fi.selbenix.maggio.library.news.NewsArticle

/** Told about the article pages the reader moves through in the article view. */
interface PageViewEventListener {

    /** How the reader reached the article; written lowercased into events. */
    enum class PageViewEventNavigationSource {
        SECTION_FRONT,
        ARTICLE,
        PUSH_NOTIFICATION
    }

    fun onNavigatedToPage(
        article: NewsArticle,
        navigationSource: PageViewEventNavigationSource,
        gesture: Gesture,
        section: String,
        paymeterRemainingCount: Int,
        paymeterConsumedCount: Int,
        freeArticlesForPeriod: Int,
        paymeterConsumed: Boolean,
    )

    fun onNavigatedToPageWithOverlay(article: NewsArticle)

    fun onClose()
}
