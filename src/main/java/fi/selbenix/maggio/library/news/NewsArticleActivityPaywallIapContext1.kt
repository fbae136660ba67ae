/*
 * A function object with no arguments that always answers true.
 */
package fi.selbenix.maggio.library.news

internal object NewsArticleActivityPaywallIapContext1 : Function0<Boolean> {
    override fun invoke() = true
}
