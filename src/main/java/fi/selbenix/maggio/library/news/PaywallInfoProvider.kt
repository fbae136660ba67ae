/*
 * Lets article pages read an article's paywall view model and ask for metered access to that
 * article.
 */
package fi.selbenix.maggio.library.news

import fi.selbenix.maggio.library.news.paywall.ViewModel

/** Gives the paywall state of an article and takes requests to open it through the meter. */
interface PaywallInfoProvider {
    fun paywallViewModel(article: NewsArticle): ViewModel
    fun requestMeteredAccessToArticle(article: NewsArticle)
}
