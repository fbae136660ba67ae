/*
 * Per-article feed access settings: a free full access flag and optional entitlement ids checked
 * with the access provider.
 */
package fi.selbenix.maggio.library.paywall

data class NewsFeedAccessConfig(
    val freeFullArticleAccess: Boolean,
    val accessEntitlements: List<String>?,
)
