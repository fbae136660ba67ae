/*
 * Runs a news search: each update turns the query text into a feed URL, asks the shared provider
 * factory for a provider, registers itself as that provider's listener and starts loading. Every
 * feed reported by any provider it listens to is pushed as a SearchResult to contentAvailable
 * subscribers, while refresh reloads only the most recent provider.
 */
package fi.selbenix.maggio.library.news

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class SearchNewsInteractor(
    urlTemplate: String,
    private val id: String?
) : NewsFeedProvider.NewsFeedUpdateListener {

    private val urlProvider = SearchFeedURLProvider(urlTemplate)
    private val feedProviderFactory: NewsFeedProviderFactory? = NewsFeedProviderFactoryHolder.getFactory()
    private var currentSearchResultFeedProvider: NewsFeedProvider? = null
    private val skipLayoutSubject = PublishSubject.create<SearchResult>()

    val contentAvailable: Observable<SearchResult>
        get() = skipLayoutSubject

    data class SearchResult(val feed: NewsFeed?)

    override fun onNewsFeedUpdated(url: String, feed: NewsFeed?) {
        skipLayoutSubject.onNext(SearchResult(feed))
    }

    fun refresh() {
        currentSearchResultFeedProvider?.update()
    }

    fun update(text: String) {
        // Returns early when no URL can be built from the text, so the previous provider stays
        // current for refresh.
        val url = urlProvider.getUrl(text) ?: return

        val timedFeeds = feedProviderFactory ?: return
        timedFeeds.getTemporalFeedProvider(url, id)?.let { newProvider ->
            newProvider.addListener(this)
            newProvider.update()
            currentSearchResultFeedProvider = newProvider
        }
    }
}
