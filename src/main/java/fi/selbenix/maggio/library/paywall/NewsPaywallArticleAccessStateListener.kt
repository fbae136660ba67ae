/*
 * Tells a listener that one article's access state changed on a paywall.
 */
package fi.selbenix.maggio.library.paywall

import java.util.UUID

interface NewsPaywallArticleAccessStateListener {
    fun newsPaywallDidChangeAccessState(newsPaywall: NewsPaywall, article: UUID)
}
