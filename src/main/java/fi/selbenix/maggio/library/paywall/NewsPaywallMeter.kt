/*
 * Keeps the meter state only in two preference keys, so every query reads them fresh. usedArticles
 * is the one place where an ended period is wiped, and every count, access check and use goes
 * through it. A timer from timerFactory also calls it when the period ends, so the wipe and the
 * listener run without waiting for a query.
 */
package fi.selbenix.maggio.library.paywall

import android.content.SharedPreferences
import java.util.Date
import java.util.UUID

/**
 * Counts the articles opened with the metered paywall in the current period and keeps them in the
 * preferences. A period starts with the first free article used and lasts periodLength
 * milliseconds; when it ends, the count starts again from zero.
 */
class NewsPaywallMeter(
    private val preferences: SharedPreferences,
    val freeArticlesPerPeriod: Int,
    private val periodLength: Long,
    private val displayConfig: MeterDisplayConfig?,
    private val timerFactory: (Date, () -> Unit) -> ScheduledRunner,
) {
    private var periodChangeListener: (() -> Unit)? = null

    /**
     * A period saved by an earlier session gets its end timer as soon as the meter is built.
     */
    init {
        schedulePeriodEnd()
    }

    /**
     * A value of 0 means no period has started.
     */
    private val periodStart: Long
        get() = preferences.getLong(KEY_PERIOD_START, 0L)

    /**
     * The articles used in the current period; a period that has ended is cleared first.
     */
    private fun usedArticles(): Set<String> {
        // With a start of 1000 and a length of 500, both keys are removed at time 1500 or later.
        if (periodStart != 0L && Date().time >= periodStart + periodLength) {
            preferences.edit().remove(KEY_PERIOD_START).remove(KEY_USED_ARTICLES).apply()
        }
        return preferences.getStringSet(KEY_USED_ARTICLES, null) ?: emptySet()
    }

    private fun schedulePeriodEnd() {
        val start = periodStart.takeIf { it != 0L } ?: return
        timerFactory(Date(start + periodLength)) {
            usedArticles()
            periodChangeListener?.invoke()
        }
    }

    val remainingFreeArticlesStateText: String?
        get() = displayConfig?.freeArticlesText?.format(numberOfRemainingFreeArticles())

    val getAccessText: String?
        get() = displayConfig?.getAccessText

    val areAllFreeArticlesUsed: Boolean
        get() = numberOfRemainingFreeArticles() == 0

    fun numberOfUsedFreeArticles(): Int = usedArticles().size

    /**
     * If the limit drops below the count already used, for example 3 used and 2 allowed, the
     * result is 0, not -1.
     */
    fun numberOfRemainingFreeArticles(): Int = (freeArticlesPerPeriod - numberOfUsedFreeArticles()).coerceAtLeast(0)

    fun hasAccessTo(articleUuid: UUID): Boolean = usedArticles().contains(articleUuid.toString())

    fun useFreeArticle(articleUuid: UUID) {
        val used = usedArticles()
        // This is read after usedArticles, so a period that has just been wiped makes this use
        // start a new period.
        val startsPeriod = periodStart == 0L
        preferences.edit().apply {
            if (startsPeriod) putLong(KEY_PERIOD_START, Date().time)
            // The articles are a set, so using the same uuid twice does not raise the count.
            putStringSet(KEY_USED_ARTICLES, used + articleUuid.toString())
        }.apply()
        // A timer is set only when this use starts a period.
        if (startsPeriod) schedulePeriodEnd()
    }

    fun setPeriodChangeListener(listener: () -> Unit) {
        periodChangeListener = listener
    }

    fun debug_resetMeter() {
        preferences.edit().remove(KEY_PERIOD_START).remove(KEY_USED_ARTICLES).apply()
    }

    private companion object {
        const val KEY_PERIOD_START = "news_paywall_meter_period_start"
        const val KEY_USED_ARTICLES = "news_paywall_meter_used_articles"
    }
}
