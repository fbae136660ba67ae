/*
 * Six access states, with ordinals from UNKNOWN at 0 to HAS_ACCESS at 5.
 */
package fi.selbenix.maggio.library.paywall

/**
 * How a reader may reach an article, as NewsPaywall works it out.
 */
enum class NewsArticleAccessState {
    UNKNOWN,
    NO_ACCESS,
    NEEDS_PREMIUM_ACCESS,
    CAN_BE_ACCESSED_VIA_METERED_PAYWALL,
    METERED_PAYWALL_FULL,
    HAS_ACCESS,
}
