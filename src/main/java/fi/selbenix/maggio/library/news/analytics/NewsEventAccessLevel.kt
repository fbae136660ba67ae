/*
 * Each level carries the string written into news analytics events, for example "metered_access"
 * for METERED_ACCESS.
 */
package fi.selbenix.maggio.library.news.analytics

/** The reader's access level as reported in news analytics events. */
enum class NewsEventAccessLevel(val analyticsValue: String) {
    ALL_ACCESS_ENTITLEMENT("all_access_entitlement"),
    METERED_ACCESS("metered_access"),
    NO_ACCESS("no_access")
}
