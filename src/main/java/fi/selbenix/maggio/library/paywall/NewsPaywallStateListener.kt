/*
 * Callback for being told that a news paywall's state changed.
 */
package fi.selbenix.maggio.library.paywall

interface NewsPaywallStateListener {
    fun newsPaywallDidChangeState(newsPaywall: NewsPaywall)
}
