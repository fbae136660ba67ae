/*
 * Each source carries its event string; NONE reports that there is no all-access entitlement.
 */
package fi.selbenix.maggio.library.news.analytics

/** Where an all-access entitlement came from, as reported in news analytics events. */
enum class NewsEventAllAccessEntitlementSource(val analyticsValue: String) {
    LOGIN("login"),
    IAP("iap"),
    NONE("none")
}
