/*
 * parseRFC3339 rewrites the text into the one shape that a SimpleDateFormat zone pattern reads,
 * and throws on failure. parseWithoutTimeZone tries two zone-less patterns as UTC and returns null
 * on failure.
 */
package fi.selbenix.common

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateFormatProvider {
    /**
     * Parses an RFC 3339 timestamp such as 2020-01-31T12:00:00Z or 2020-01-31T12:00:00.123+02:00.
     * Throws ParseException when the text is not one.
     */
    @JvmStatic
    fun parseRFC3339(text: String): Date {
        // A trailing Z becomes +00:00 so the XXX zone field can read it, e.g.
        // 2020-01-31T12:00:00.123Z turns into 2020-01-31T12:00:00.123+00:00.
        val normalized = text.trim().replace(Regex("[zZ]$"), "+00:00")
        // Fractional seconds are dropped, not rounded, because the pattern has no field for them.
        val withoutFraction = normalized.replace(Regex("\\.\\d+"), "")
        return SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).parse(withoutFraction)
            ?: throw ParseException(text, 0)
    }

    /**
     * Parses a date-time without a zone (2020-01-31T12:00:00, or just 2020-01-31) as UTC; null
     * when it doesn't parse.
     */
    @JvmStatic
    fun parseWithoutTimeZone(text: String): Date? {
        // The date-time pattern is tried first; with leniency off, a date such as 2020-02-30 fails
        // both patterns and gives null.
        for (pattern in listOf("yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd")) {
            val format = SimpleDateFormat(pattern, Locale.US).apply {
                timeZone = TimeZone.getTimeZone("UTC")
                isLenient = false
            }
            try {
                return format.parse(text.trim())
            } catch (e: ParseException) {
                // try the next pattern
            }
        }
        return null
    }
}
