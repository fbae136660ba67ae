/*
 * Answers expression lookups about an article's metered access. "access" is the level's enum name
 * in lower case, and each is_ flag checks for one level.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.maggio.library.news.NewsArticle

/**
 * Exposes an article's metered paywall access to expressions, e.g. article.metered_paywall.is_free.
 */
internal data class EvaluationNamespaceMeteredPaywallAccessWrapper(
    val meteredPaywallAccess: NewsArticle.MeteredPaywallAccess?,
) : EvaluationNamespace {
    /**
     * With no access level, "access" is null and all three flags are false. Names not listed give
     * null, so a layered namespace falls through to its base.
     */
    override operator fun get(name: String): Any? = when (name) {
        "access" -> meteredPaywallAccess?.name?.lowercase()
        "is_free" -> meteredPaywallAccess == NewsArticle.MeteredPaywallAccess.FREE
        "is_metered" -> meteredPaywallAccess == NewsArticle.MeteredPaywallAccess.METERED
        "is_no_access" -> meteredPaywallAccess == NewsArticle.MeteredPaywallAccess.NO_ACCESS
        else -> null
    }
}
