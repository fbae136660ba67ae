/*
 * Persists review-prompt counters in shared preferences: launch times as a comma-separated string
 * of epoch milliseconds, an issues-read count and the last prompt time. Every write uses apply, so
 * saving happens asynchronously.
 */
package fi.selbenix.maggio.library.reviews

import android.content.SharedPreferences

import java.util.Date

/**
 * Counts what makes the review prompt due, in shared preferences: the latest app launches (at
 * most maxAppLaunches), the issues read and when the prompt was last shown.
 */
class ReviewPromptTracker(
    private val maxAppLaunches: Int,
    private val sharedPreferences: SharedPreferences,
) {
    val lastPromptDate: Date?
        get() = sharedPreferences.getLong(LAST_PROMPT_KEY, 0L).takeIf { it != 0L }?.let { Date(it) }

    val issuesRead: Int
        get() = sharedPreferences.getInt(ISSUES_READ_KEY, 0)

    /** Launch times, oldest first. */
    fun getAppLaunches(): List<Date> =
        sharedPreferences.getString(APP_LAUNCHES_KEY, null)
            ?.split(',')
            ?.mapNotNull { it.toLongOrNull()?.let(::Date) }
            ?: emptyList()

    fun onAppLaunch() {
        // The newest launch is appended and only the last maxAppLaunches kept; e.g. with a maximum
        // of 3 and stored launches a, b, c, a new launch d leaves b, c, d.
        val launches = (getAppLaunches() + Date()).takeLast(maxAppLaunches)
        sharedPreferences.edit().putString(APP_LAUNCHES_KEY, launches.joinToString(",") { it.time.toString() }).apply()
    }

    fun onUserOpenIssue() {
        sharedPreferences.edit().putInt(ISSUES_READ_KEY, issuesRead + 1).apply()
    }

    /** A shown prompt starts the counts over. */
    fun onPromptRequested() {
        sharedPreferences.edit()
            .putLong(LAST_PROMPT_KEY, Date().time)
            .remove(APP_LAUNCHES_KEY)
            .putInt(ISSUES_READ_KEY, 0)
            .apply()
    }

    private companion object {
        const val APP_LAUNCHES_KEY = "fi.selbenix.maggio.library.reviews.ReviewPromptTracker.APP_LAUNCHES"
        const val ISSUES_READ_KEY = "fi.selbenix.maggio.library.reviews.ReviewPromptTracker.ISSUES_READ"
        const val LAST_PROMPT_KEY = "fi.selbenix.maggio.library.reviews.ReviewPromptTracker.LAST_PROMPT"
    }
}
