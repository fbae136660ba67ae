package fi.selbenix.maggio.library.analytics

/**
 * Remembers the analytics data of the screen shown before the current one.
 */
class PreviousScreenAnalyticsDataTracker {
    var currentSectionFrontAnalyticsData: String? = null
    var currentScreenAnalyticsData: String? = null
        private set
    var previousScreenAnalyticsData: String? = null
        private set

    fun userDidNavigateToScreenWithAnalyticsData(analyticsData: String?) {
        previousScreenAnalyticsData = currentScreenAnalyticsData
        currentScreenAnalyticsData = analyticsData
    }
}
