package fi.selbenix.maggio.library.entitlements

/**
 * The entitlements and user address the worker reports for analytics.
 */
class AnalyticsEntitlements(
    val entitlements: Array<String>,
    val user: Map<*, *>?,
)
