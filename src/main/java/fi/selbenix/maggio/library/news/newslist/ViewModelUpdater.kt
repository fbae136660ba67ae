/*
 * Turns news-feed provider callbacks into ViewModel objects that are pushed to a listener.
 * Construction registers with the provider and sets its update mode. It then posts a first model
 * at once: loaded content if the provider has a last successful update, otherwise loading. Later
 * feed updates post either a loaded or a failed model. The viewState field records what was last
 * posted, so once content is shown, loading and failure models are dropped; onDestroy unregisters
 * from the provider.
 */
package fi.selbenix.maggio.library.news.newslist

import fi.selbenix.maggio.library.news.NewsFeed
import fi.selbenix.maggio.library.news.NewsFeedProvider

internal class ViewModelUpdater(
        private val newsFeedProvider: NewsFeedProvider,
        private val listener: Listener,
        updateOnlyIfNoContent: Boolean) : NewsFeedProvider.NewsFeedUpdateListener
{
    internal interface Listener {
        fun onViewModelUpdate(viewModel: ViewModel)
    }

    enum class ViewState {
        VIEW_STATE_INITIAL_LOADING,
        VIEW_STATE_LOADING_FAILED,
        VIEW_STATE_CONTENT_LOADED
    }

    // Starts as initial loading and changes only in postViewModelUpdate, after its guard has
    // passed.
    private var viewState = ViewState.VIEW_STATE_INITIAL_LOADING

    init {
        newsFeedProvider.addListener(this)
        newsFeedProvider.updateOnlyIfNoContent(updateOnlyIfNoContent)
        postInitialViewModel()
    }

    private fun postInitialViewModel() {
        newsFeedProvider.lastSuccessfulUpdate?.let { newsFeed ->
            postViewModelUpdate(ViewState.VIEW_STATE_CONTENT_LOADED, newsFeed)
        } ?: run {
            postViewModelUpdate(ViewState.VIEW_STATE_INITIAL_LOADING, null)
        }
    }

    private fun postViewModelUpdate(newViewState: ViewState, newsFeed: NewsFeed?) {
        // Once content has been shown, loading and failure states no longer replace it.
        if (viewState == ViewState.VIEW_STATE_CONTENT_LOADED &&
                newViewState != ViewState.VIEW_STATE_CONTENT_LOADED) {
            // Example: with content loaded, a later null-feed update arrives; the method returns
            // here, so the listener keeps the loaded model and viewState stays CONTENT_LOADED.
            return
        }

        val viewModel = when (newViewState) {
            ViewState.VIEW_STATE_INITIAL_LOADING -> ViewModel.newLoadingViewModel()
            ViewState.VIEW_STATE_LOADING_FAILED -> ViewModel.newLoadingFailedViewModel()
            // The !! holds because both callers pass CONTENT_LOADED only with a non-null feed from
            // a let block.
            ViewState.VIEW_STATE_CONTENT_LOADED -> ViewModel.newLoadedViewModel(newsFeed!!)
        }

        viewState = newViewState
        listener.onViewModelUpdate(viewModel)
    }

    // A null feed is posted as failure, and the guard ignores that once content is on screen.
    override fun onNewsFeedUpdated(url: String, feed: NewsFeed?) {
        feed?.let {
            postViewModelUpdate(ViewState.VIEW_STATE_CONTENT_LOADED, it)
        } ?: run {
            postViewModelUpdate(ViewState.VIEW_STATE_LOADING_FAILED, null)
        }
    }

    fun onDestroy() {
        newsFeedProvider.removeListener(this)
    }
}
