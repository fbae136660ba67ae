/*
 * Counts down the feed URLs of one NewsFeedsUpdater run and calls its completion once, on the main
 * thread, after every URL has reported.
 */
package fi.selbenix.maggio.library.news

class NewsFeedsUpdaterNewsProviderListener(
    val urls: ArrayList<String>,
    val updater: NewsFeedsUpdater,
    val completion: () -> Unit,
    val newsProviders: ArrayList<NewsFeedProvider>
) : NewsFeedProvider.NewsFeedUpdateListener {

    var urlsToUpdate: MutableList<String> = urls.toMutableList()
    var completionCalled = false

    override fun onNewsFeedUpdated(url: String, feed: NewsFeed?) {
        urlsToUpdate.remove(url)

        if (urlsToUpdate.isEmpty()) {
            val executor = updater.mainThreadExecutor
            executor.execute {
                // Callbacks that arrive after the list empties post again, so this flag limits
                // completion to a single call. For urls [a, b], reports for a and then b empty the
                // list and fire it.
                if (!completionCalled) {
                    completionCalled = true
                    completion()
                    newsProviders.forEach {
                        it.removeListener(this)
                    }
                }
            }
        }
    }
}
