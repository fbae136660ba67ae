/*
 * Chooses one of three locale-based SimpleDateFormat patterns for a date and formats the date with
 * it. The patterns are read from string resources once, at construction, and the 24-hour flag
 * picks the today pattern. Each call to getFormattedDate compares the date with the current time
 * through default Calendar instances.
 */
package fi.selbenix.maggio.library.news

import com.ctinsider.newsapp.R
import fi.selbenix.editions.internal.util.LocaleContext
import fi.selbenix.editions.internal.util.LocaleContextHolder
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

/**
 * Class for formatting dates in the appropriate format.
 * Formats differ based on whether the date is today, is in the current year, or has no time of day.
 */
class DateFormatter constructor(use24HourClock: Boolean) {

    private val localeContext: LocaleContext = LocaleContextHolder.INSTANCE.localeContext
    private val todayDateFormat: DateFormat
    private val thisYearDateFormat: DateFormat
    private val dateOnlyFormat: DateFormat

    init {
        // Only the today pattern depends on the clock setting, and the other two resources are the
        // same either way.
        val todayResourceId = if (use24HourClock)
            R.string.ui_date_format_today_24h else R.string.ui_date_format_today_12h
        val thisYearResourceId = R.string.ui_date_format_this_year
        val dateOnlyResourceId = R.string.ui_date_format_date_only
        val todayFormat = localeContext.getString(todayResourceId)
        val thisYearFormat = localeContext.getString(thisYearResourceId)
        val dateOnlyFormat = localeContext.getString(dateOnlyResourceId)
        val locale = localeContext.getLocale()
        this.todayDateFormat = SimpleDateFormat(todayFormat, locale)
        this.thisYearDateFormat = SimpleDateFormat(thisYearFormat, locale)
        this.dateOnlyFormat = SimpleDateFormat(dateOnlyFormat, locale)
    }

    /**
     * Midnight times are checked first, so a date at exactly 00:00:00 today still gets the
     * this-year pattern rather than the today pattern.
     */
    private fun dateFormat(date: Date): DateFormat = when {
        isDateOnly(date) -> if (isThisYear(date)) thisYearDateFormat else dateOnlyFormat
        isToday(date) -> todayDateFormat
        isThisYear(date) -> thisYearDateFormat
        else -> dateOnlyFormat
    }

    /**
     * A time of exactly 00:00:00 counts as having no time of day, and milliseconds are not read,
     * so 00:00:00.500 also counts.
     */
    private fun isDateOnly(date: Date): Boolean {
        val calendar = GregorianCalendar.getInstance().also {
            it.time = date
        }
        val hourOfDay = calendar[Calendar.HOUR_OF_DAY]
        val minute = calendar[Calendar.MINUTE]
        val second = calendar[Calendar.SECOND]

        return hourOfDay == 0 && minute == 0 && second == 0
    }

    /**
     * Only the year field is compared, so a date on 31 December of last year is not this year even
     * if it was yesterday.
     */
    private fun isThisYear(date: Date): Boolean {
        val now = Calendar.getInstance()
        val other = GregorianCalendar.getInstance().also {
            it.time = date
        }

        return now[Calendar.YEAR] == other[Calendar.YEAR]
    }

    /**
     * Year, month and day of month must all match, and checking only day and month would also
     * match the same date in another year.
     */
    private fun isToday(date: Date): Boolean {
        val now = GregorianCalendar.getInstance()
        val other = GregorianCalendar.getInstance().also {
            it.time = date
        }

        val nowYear = now[Calendar.YEAR]
        val nowMonth = now[Calendar.MONTH]
        val nowDay = now[Calendar.DATE]
        val otherYear = other[Calendar.YEAR]
        val otherMonth = other[Calendar.MONTH]
        val otherDay = other[Calendar.DATE]

        return nowDay == otherDay && nowMonth == otherMonth && nowYear == otherYear
    }

    fun getFormattedDate(date: Date?): String? {
        // A null date gives null without touching any format.
        return date?.let { dateFormat(it).format(it) }
    }
}
