/*
 * Immutable screen state for a news list, created through the companion factories. Each factory
 * makes exactly one of the spinner, the failure view or the grid visible.
 */
package fi.selbenix.maggio.library.news.newslist

import fi.selbenix.maggio.library.news.NewsFeed

/** What a news list shows: the loading spinner, the failure text or the feed. */
data class ViewModel(
    val isProgressBarVisible: Boolean,
    val isLoadingFailedViewVisible: Boolean,
    val isGridViewVisible: Boolean,
    val newsFeed: NewsFeed?,
    val isRefreshing: Boolean = false,
) {
    companion object {
        fun newLoadingViewModel() = ViewModel(true, false, false, null)
        fun newLoadingFailedViewModel() = ViewModel(false, true, false, null)
        /**
         * newsFeed may be null, which gives a visible grid with no feed in it.
         */
        fun newLoadedViewModel(newsFeed: NewsFeed?) = ViewModel(false, false, true, newsFeed)

        /** Keeps showing the given feed, if any, while a new one loads. */
        fun newRefreshingViewModel(newsFeed: NewsFeed?) = ViewModel(false, false, true, newsFeed, isRefreshing = true)
    }
}
