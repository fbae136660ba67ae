/*
 * Runs a news search screen: queries submitted in a SearchView go to a SearchNewsInteractor, and
 * each result feed it emits is handed to a News3000ListController for display. onCreate builds the
 * interactor and subscribes to its results for the fragment's whole life, onCreateView wires up
 * the search box, and onViewCreated posts creation of the list controller. The last query and feed
 * are kept in companion-object fields, so a new instance shows them again. Subscriptions are split
 * by lifetime: disposeBag is cleared in onDestroy, viewDisposeBag in onDestroyView.
 */
package fi.selbenix.maggio.library.news

import android.annotation.SuppressLint
import android.content.ComponentCallbacks2
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import com.ctinsider.newsapp.R
import fi.selbenix.common.CommonIntentLauncher
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.ui.runIfInternet
import fi.selbenix.common.ui.tabbar.TabVisibility
import fi.selbenix.editions.internal.util.LocaleContext
import fi.selbenix.editions.internal.util.LocaleContextHolder
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.entitlements.MultiEntitlementsProviderHolder
import fi.selbenix.maggio.library.model.TabGroupConfig
import fi.selbenix.maggio.library.model.TabGroupConfigProvider
import fi.selbenix.maggio.library.news.newslist.ViewModel
import io.reactivex.disposables.CompositeDisposable
import java.net.URL

/**
 * Wrapper fragment for shared [News3000ListController]
 */
public class SearchNewsFragment : Fragment(), TabVisibility, ComponentCallbacks2 {
    /**
     * Holds the interactor result subscription, which lives from onCreate to onDestroy.
     */
    private val disposeBag: CompositeDisposable = CompositeDisposable()
    /**
     * Holds subscriptions tied to one view; clearing it in onDestroyView keeps a recreated view
     * from stacking extra subscriptions.
     */
    private val viewDisposeBag: CompositeDisposable = CompositeDisposable()
    private var searchView: SearchView? = null
    private var tabGroupId: String? = null
    private var tabGroupConfig: TabGroupConfig? = null
    /**
     * onCreate reads tabGroupConfig from this provider; if its callback runs later than the
     * synchronous code that follows, the interactor is built with a null search feed id.
     */
    private var tabGroupConfigProvider: ProviderSingleWrapper<TabGroupConfigProvider> = Provider.tabGroupConfigProvider
    private var newsAccess: NewsAccess? = null
    private var userProfile: UserProfile? = null
    private val localeContext: LocaleContext = LocaleContextHolder.localeContext
    /**
     * Null when no factory is set, and then article taps reach no opener.
     */
    private val articleOpener: NewsArticleOpener? = NewsArticleOpener.factory?.newArticleOpener()

    /**
     * Created in onCreate only when a search URL template argument exists; every use is null-safe.
     */
    internal var interactor: SearchNewsInteractor? = null
    /**
     * Assigned in configureListController, which runs after the view is posted, so callbacks
     * arriving earlier act on null.
     */
    internal var newsListViewController: News3000ListController? = null

    override fun onTrimMemory(level: Int) {

    }

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A null profile leaves the field unset, and configureListController then returns without
        // building a list.
        val userProfile = fi.selbenix.maggio.library.UserProfile.newInstance(context)
        if (userProfile != null) {
            this.userProfile = userProfile
        }

        // Looks up the group config by the same tab group name argument that fills tabGroupId.
        tabGroupConfigProvider.get { provider ->
            tabGroupConfig = provider.getGroupConfig(arguments?.getString(TAB_GROUP_NAME_KEY))
        }

        tabGroupId = arguments?.getString(TAB_GROUP_NAME_KEY)

        // Without a search template no interactor exists, so submitted queries have no effect.
        arguments?.getString(URL_SEARCH_TEMPLATE)?.also {
            val interactor = SearchNewsInteractor(urlTemplate = it, id = tabGroupConfig?.searchFeedId)
            // Each result resets the list to a loaded state, pushes the feed and scrolls to the
            // top. An empty items list turns the background grey and shows a toast. A null feed
            // gives null from `items?.isEmpty()`, which is not `true`, so it gets the white
            // background just as a non-empty feed does.
            interactor.contentAvailable.subscribeBy {
                val feed = it.feed
                newsListViewController?.setViewModel(ViewModel.newLoadedViewModel(feed))
                newsListViewController?.onFeedUpdated(feed)
                newsListViewController?.scrollToTop()
                if (feed?.items?.isEmpty() == true) {
                    setInactiveColor()
                    showEmptyResultsToast()
                } else {
                    setActiveColor()
                }
                currentFeed = feed
            }.disposeIn(disposeBag)
            this.interactor = interactor
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.m_fragment_search_news, container, false)
        val searchView = view.findViewById<SearchView>(R.id.m_search_news_search_view)
        // Restores the shared query text without submitting it (second argument false).
        searchView?.setQuery(currentQuery, false)
        this.searchView = configureSearchView(searchView)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Posted to the view's message queue, so the controller is built after onViewCreated has
        // returned.
        view.post {
            configureListController(view = view)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registration is what routes onTrimMemory and the other component callbacks to this
        // fragment.
        context.registerComponentCallbacks(this)
    }

    override fun onDetach() {
        // Unregisters before super.onDetach, while requireContext still returns a context.
        requireContext().unregisterComponentCallbacks(this)
        super.onDetach()
    }

    override fun onDestroyView() {
        // Drops the reference so the destroyed view hierarchy is not retained by the fragment.
        searchView = null
        viewDisposeBag.clear()
        super.onDestroyView()
    }

    override fun onDestroy() {
        searchView?.clearFocus()
        newsListViewController?.viewDidDisappear()
        disposeBag.clear()
        super.onDestroy()
    }

    private fun configureListController(view: View) {
        // Any missing piece (activity, a news tab with feed config, profile) ends setup early,
        // leaving newsListViewController null.
        val activity = activity ?: return
        val newsFeedConfig =
            userProfile?.tabConfigurations?.firstOrNull { configuration -> configuration.isNewsTab }?.newsFeedConfig
                ?: return
        val userProfile = userProfile ?: return
        val newsAccess = NewsAccess(
            freeFullArticleAccess = newsFeedConfig.freeFullArticleAccess,
            allAccessEntitlementProductTags = emptyArray<String>(),
            entitlementsProvider = MultiEntitlementsProviderHolder.multiEntitlementsProvider,
            accessEntitlements = newsFeedConfig.accessEntitlementsList,
        ).also {
            this.newsAccess = it
        }
        // Fallback chain for the list id: with no config and tabGroupId "news" the id is "news";
        // with all three null it is "search".
        val categoryId =
            tabGroupConfig?.searchFeedId ?: tabGroupId ?: tabGroupConfig?.name ?: "search"

        // Article taps show a loading state until the opener's completion resets to an empty
        // loaded state. Pull-to-refresh calls interactor.refresh only with a connection, otherwise
        // it cancels the refresh indicator.
        val newsArticleListView =
            News3000ListController(
                activity = activity,
                newsAccess = newsAccess,
                userProfile = userProfile,
                feedConfiguration = newsFeedConfig,
                groupId = tabGroupId,
                id = categoryId,
                view = view,
                feedUrl = null,
                forcedBackTitle = tabGroupConfig?.name,
                articleOpener = { article ->
                    newsListViewController?.setViewModel(ViewModel.newLoadingViewModel())
                    articleOpener?.openSearchResultArticle(article = article, completion = {
                        newsListViewController?.setViewModel(ViewModel.newLoadedViewModel(null))
                    })
                },
                requestFeedRefresh = {
                    runIfInternet(
                        context = context,
                        onInternet = {
                            interactor?.refresh()
                        },
                        onNoInternet = {
                            newsListViewController?.cancelRefreshing()
                        },
                    )
                },
                bannerAdViewProvider = null
            ).also {
                newsListViewController = it
            }
        newsArticleListView.setViewModel(ViewModel.newLoadedViewModel(null))
        // The remembered feed is replayed only when a query is remembered too; otherwise the list
        // starts empty.
        if (currentQuery.isNotEmpty()) {
            currentFeed?.also {
                newsArticleListView.onFeedUpdated(it)
            }
        }
        newsArticleListView.viewDidAppear()
        setInactiveColor()
        // Links the list wants opened externally go to the browser; they are dropped while the
        // fragment has no context.
        newsArticleListView.externalUrlOpenObservable.subscribeBy { url: URL ->
            context?.also {
                CommonIntentLauncher.openUrlInExternalBrowser(
                    url = url.toString(),
                    context = it
                )
            }
        }.disposeIn(viewDisposeBag)
    }

    private fun configureSearchView(searchView: SearchView): SearchView {
        searchView.also { view ->
            customizeSearchView(view)
            view.setOnQueryTextListener(object : androidx.appcompat.widget.SearchView.OnQueryTextListener {
                override fun onQueryTextChange(newText: String): Boolean {
                    // Clearing the text empties the list and greys it, but currentQuery keeps its
                    // last non-empty value; returning true marks the change as handled.
                    if (newText.isEmpty()) {
                        newsListViewController?.onFeedUpdated(NewsFeed(emptyArray()))
                        newsListViewController?.setViewModel(ViewModel.newLoadedViewModel(null))
                        setInactiveColor()
                        newsListViewController?.scrollToTop()
                        return true
                    }
                    currentQuery = newText
                    // Returning false leaves the change to the SearchView's default handling.
                    return false
                }

                // Shows loading, asks the interactor for results, and clears focus so the keyboard
                // goes away; results arrive through the onCreate subscription.
                override fun onQueryTextSubmit(query: String): Boolean {
                    newsListViewController?.setViewModel(ViewModel.newLoadingViewModel())
                    interactor?.update(query)
                    view.clearFocus()
                    currentQuery = query
                    return true
                }
            })
        }

        return searchView
    }

    private fun setActiveColor() {
        newsListViewController?.setBackgroundColor(Color.WHITE)
    }

    private fun setInactiveColor() {
        // The ARGB literal is a Long in Kotlin, so toInt is needed to pass it as a color int.
        newsListViewController?.setBackgroundColor(0xFFF0F0F0.toInt())
    }

    private fun showEmptyResultsToast() {
        val string = LocaleContextHolder.localeContext.getString(R.string.ui_news_search_empty_result)
        // A long toast shown in the middle of the screen tells the user the search found nothing.
        val toast = Toast.makeText(activity, string, Toast.LENGTH_LONG)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }

    private fun customizeSearchView(searchView: SearchView) {
        // Shows a submit button so a query can be sent without the keyboard's action key.
        searchView.isSubmitButtonEnabled = true
        searchView.queryHint = localeContext.getString(R.string.ui_news_search_hint)
    }

    override fun onTabDidBecomeVisible() {
        // The keyboard opens only when both the box and the remembered query are empty; returning
        // to a tab with a remembered query such as "weather" shows no keyboard.
        val shouldDisplayKeyboard = searchView?.query?.isEmpty() == true && currentQuery.isEmpty()
        if (shouldDisplayKeyboard) {
            searchView?.requestFocus()
            // Posted so the focus request takes effect before the soft input is forced open.
            searchView?.post {
                val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                imm?.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Forwards pause and resume to the list controller when one exists.
        newsListViewController?.onPause()
    }

    override fun onResume() {
        super.onResume()
        newsListViewController?.onResume()
    }

    public companion object {
        private const val URL_SEARCH_TEMPLATE = "URL_SEARCH_TEMPLATE"
        private const val TAB_GROUP_NAME_KEY = "TAB_GROUP_NAME_KEY"

        // Search state shared across fragment instances.
        private var currentQuery: String = ""
        /**
         * Companion fields outlive instances and are shared by all of them in the process.
         */
        private var currentFeed: NewsFeed? = null

        /**
         * Arguments go in a Bundle so the framework can recreate the fragment with them.
         */
        public fun create(urlSearchTemplate: String, tabGroupName: String): SearchNewsFragment {
            val searchNewsFragment = SearchNewsFragment()
            val bundle = Bundle()
            bundle.putString(URL_SEARCH_TEMPLATE, urlSearchTemplate)
            bundle.putString(TAB_GROUP_NAME_KEY, tabGroupName)
            searchNewsFragment.arguments = bundle
            return searchNewsFragment
        }
    }
}
