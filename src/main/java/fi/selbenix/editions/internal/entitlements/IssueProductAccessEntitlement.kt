/*
 * Both ends of a range are inclusive, each range read from its first two dates. A null publish
 * date is covered only when ranges is null.
 */
package fi.selbenix.editions.internal.entitlements

import java.util.Date

/**
 * Access to a product's issues: all of them when ranges is null, else those published within one
 * of the [from, to] ranges.
 */
data class IssueProductAccessEntitlement(val productTag: String, val ranges: List<List<Date>>?) {
    fun covers(publishDate: Date?): Boolean =
        ranges == null || (publishDate != null && ranges.any { !publishDate.before(it[0]) && !publishDate.after(it[1]) })
}
