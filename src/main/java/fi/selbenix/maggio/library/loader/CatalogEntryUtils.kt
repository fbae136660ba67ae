/*
 * Compares calendar days in a chosen zone by formatting both now and each publish date as
 * year-month-day text and comparing the strings, with no time-of-day arithmetic.
 */
package fi.selbenix.maggio.library.loader

import fi.selbenix.editions.internal.catalog.CatalogEntry
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object CatalogEntryUtils {
    /**
     * Issues of the publish-date products are kept only when published on the same day as now, in
     * the given time zone; the others are all kept.
     */
    fun filterIssuesByTagOrDate(
        issues: List<CatalogEntry>,
        publishDateProductTags: Array<String>,
        timezone: String,
        now: Date,
    ): List<CatalogEntry> {
        // A formatter made fresh on each call; an unknown zone id makes TimeZone fall back to GMT
        // rather than fail.
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = TimeZone.getTimeZone(timezone) }
        val today = day.format(now)
        // An issue of a listed product with no publish date compares null to today's text and is
        // dropped.
        return issues.filter { issue ->
            issue.productTag !in publishDateProductTags || issue.publishDate?.let { day.format(it) } == today
        }
    }
}
