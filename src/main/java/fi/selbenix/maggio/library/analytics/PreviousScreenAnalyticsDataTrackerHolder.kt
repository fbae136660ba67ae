package fi.selbenix.maggio.library.analytics

object PreviousScreenAnalyticsDataTrackerHolder {
    val tracker: PreviousScreenAnalyticsDataTracker = PreviousScreenAnalyticsDataTracker()
}
