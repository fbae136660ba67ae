/*
 * Runs a pull-to-refresh news list screen. Construction finds the views, picks a single- or
 * multi-column layouter from the display configuration, and wires one layouter into the adapter,
 * layout manager, span lookup and item decoration. Taps on articles either emit an external URL on
 * an observable or open the article screen. While the controller is active, newly visible articles
 * have their impression beacons posted. setViewModel pushes load state and feed content into the
 * views, onRefresh defers to the supplied callback, and onDestroyView ends the beacon
 * subscription.
 */
package fi.selbenix.maggio.library.news

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ctinsider.newsapp.R
import fi.selbenix.common.networking.ImpressionBeaconPoster
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.editions.internal.util.LocaleContext
import fi.selbenix.editions.internal.util.LocaleContextHolder
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.ads.FrontSectionBannerAdViewProvider
import fi.selbenix.maggio.library.news.analytics.PageViewEventListener
import fi.selbenix.maggio.library.news.configuration.NewsFeedClientConfiguration
import fi.selbenix.maggio.library.news.layouts.NewsListColumnLayouter
import fi.selbenix.maggio.library.news.layouts.NewsListLayoutManager
import fi.selbenix.maggio.library.news.layouts.NewsListMultiColumnLayouter
import fi.selbenix.maggio.library.news.layouts.NewsListSingleColumnLayouter
import fi.selbenix.maggio.library.news.layouts.NewsListSpacingItemDecoration
import fi.selbenix.maggio.library.news.layouts.NewsListSpanSizeLookup
import fi.selbenix.maggio.library.news.layouts.shouldUseSingleColumnLayout
import fi.selbenix.maggio.library.news.newslist.ViewModel
import fi.selbenix.maggio.library.news.styles.NewsListCellStyleFactory
import fi.selbenix.maggio.library.paywall.NewsPaywall
import fi.selbenix.maggio.library.paywall.NewsPaywallHolder
import fi.selbenix.maggio.library.ui.ImageLoading
import fi.selbenix.maggio.library.ui.SignInCallbacks
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.net.URL
import java.util.concurrent.TimeUnit

class NewsListController(
    view: View,
    private val activity: Activity,
    private val imageLoaderFactory: NewsFeedFrontImageLoaderFactory,
    private val bannerAdViewProvider: FrontSectionBannerAdViewProvider?,
    private val groupId: String?,
    private val feedConfiguration: NewsFeedClientConfiguration,
    private val newsAccess: NewsAccess,
    private val userProfile: UserProfile,
    private val sectionTitle: String? = null,
    private val impressionBeaconPoster: ImpressionBeaconPoster,
    private val requestFeedRefresh: () -> Unit,
) : SwipeRefreshLayout.OnRefreshListener {

    var signInCallbacks: SignInCallbacks? = null

    /**
     * The initializer writes the backing field directly, so the setter is skipped and the subject
     * declared below is not touched before it exists. Each later assignment is forwarded to that
     * subject, and the beacon pipeline stays idle until one happens.
     */
    var isActive: Boolean = false
        set(value) {
            field = value
            isActivePublisher.onNext(value)
        }
    private val isActivePublisher = BehaviorSubject.create<Boolean>()

    /**
     * A PublishSubject keeps no value, so URLs emitted while nobody is subscribed are lost.
     */
    private val externalUrlOpenPublisher: PublishSubject<URL> = PublishSubject.create()
    val externalUrlOpenObservable: Observable<URL>
        get() = externalUrlOpenPublisher

    private val localeContext: LocaleContext = LocaleContextHolder.INSTANCE.localeContext

    private val disposeBag = CompositeDisposable()

    private var newsListContainer: SwipeRefreshLayout
    var recyclerView: RecyclerView
    private var progressBar: ProgressBar
    private var loadingFailedView: TextView
    private val newsPaywall: NewsPaywall
    private val newsListAdapter: NewsListAdapter

    init {
        newsListContainer = view.findViewById(R.id.m_news_list_refresh_container)
        newsPaywall = NewsPaywallHolder.getPaywall()
        newsListContainer.setOnRefreshListener(this)
        recyclerView = view.findViewById(R.id.m_news_grid)
        progressBar = view.findViewById(R.id.m_news_progressbar)
        loadingFailedView = view.findViewById(R.id.m_news_loading_failed)

        loadingFailedView.text = localeContext.getString(R.string.ui_news_loading_failed_text)

        // Construction fails outright if either the list configuration or its display config is
        // missing.
        val displayConfig = feedConfiguration.listConfiguration?.listDisplayConfig
            ?: throw IllegalStateException("news list display configuration is null")
        val widthProvider = AvailableWidthProvider(activity, recyclerView)
        val shouldUseSingleColumnLayout = activity.shouldUseSingleColumnLayout(displayConfig)
        // The layouter is chosen once here and shared by the adapter, layout manager, span lookup
        // and spacing decoration, so all of them agree on the column arrangement.
        val columnLayouter: NewsListColumnLayouter = if (shouldUseSingleColumnLayout) {
            NewsListSingleColumnLayouter(this.activity, widthProvider, displayConfig)
        } else {
            NewsListMultiColumnLayouter(this.activity, widthProvider, displayConfig)
        }
        val styleFactory = NewsListCellStyleFactory(displayConfig, this.activity)
        newsListAdapter = NewsListAdapter(
            context = this.activity,
            cellStyleFactory = styleFactory,
            onClickListener = ::onArticleClick,
            layouter = columnLayouter,
            newsFeedFrontImageLoaderFactory = imageLoaderFactory,
            frontSectionBannerAdViewProvider = bannerAdViewProvider,
        )
        recyclerView.adapter = newsListAdapter
        val layoutManager = NewsListLayoutManager(this.activity, columnLayouter)
        layoutManager.setSpanSizeLookup(NewsListSpanSizeLookup(this.newsListAdapter, columnLayouter))
        recyclerView.layoutManager = layoutManager
        setUpImpressionBeacons(layoutManager)
        // The !! throws if the drawable resource resolves to null.
        val divider: Drawable =
            this.activity.resources.getDrawable(R.drawable.m_news_small_items_divider, null)!!
        recyclerView.addItemDecoration(NewsListSpacingItemDecoration(columnLayouter, divider) { Color.LTGRAY })
        // Horizontal padding is derived from the display width and applied only in single-column
        // mode when it is positive. Top and bottom padding are kept as they are.
        if (shouldUseSingleColumnLayout) {
            val width = ImageLoading.displaySize(this.activity).width
            val padding = NewsListSingleColumnLayouter.paddingInPixels(this.activity, width)
            if (padding > 0) {
                recyclerView.setPadding(padding, recyclerView.paddingTop, padding, recyclerView.paddingBottom)
            }
        }

        view.setBackgroundColor(displayConfig.listBackgroundColor)
    }

    /**
     * An article with an external browser URL never opens the in-app article screen; its URL is
     * only published to externalUrlOpenObservable.
     */
    private fun onArticleClick(article: NewsArticle) {
        val externalUrl = article.externalBrowserUrl
        if (externalUrl != null) {
            externalUrlOpenPublisher.onNext(externalUrl)
        } else {
            NewsArticleActivity.startActivity(
                activity = activity,
                newsAccess = newsAccess,
                userProfile = userProfile,
                newsArticlesDisplayConfiguration = feedConfiguration.articlesDisplayConfiguration,
                globalAdSlotIdentifier = feedConfiguration.adSlotIdentifier,
                localeContext = localeContext,
                signInCallbacks = signInCallbacks,
                navigationSource = PageViewEventListener.PageViewEventNavigationSource.SECTION_FRONT,
                article = article,
                paywall = newsPaywall,
                groupId = groupId,
                forcedBackTitle = sectionTitle,
            )
        }
    }

    // Posts the impression beacons of articles that became visible since the previous emission.
    private fun setUpImpressionBeacons(layoutManager: NewsListLayoutManager) {
        // visible holds the articles currently on screen; new holds those of them whose id was
        // absent from the previous visible set.
        data class VisibleArticles(val visible: Collection<NewsArticle>, val new: Collection<NewsArticle>)

        // scan emits this seed first, so the pipeline posts one empty beacon list when it starts.
        val startingCausingEmptyEvent = VisibleArticles(
            emptyList(), new = emptyList()
        )
        // combineLatest emits only after both sources have emitted once, and it keeps just the
        // active flag; adapter visibility changes act only as a trigger. Inactive emissions are
        // dropped, and a burst is debounced by 300 ms on a scheduler that runs on the UI thread,
        // so the layout manager is queried from the main thread. The visible position range is
        // then deduplicated, so scroll events that leave the same range post nothing.
        Observable.combineLatest(
            isActivePublisher,
            newsListAdapter.visibleViewsChanged,
            BiFunction<Boolean, Unit, Boolean>{ isActive, _ -> isActive},
        )
            .filter { isActive -> isActive }
            .debounce(300, TimeUnit.MILLISECONDS, Schedulers.from { activity.runOnUiThread(it) })
            .map { IntRange(
                layoutManager.findFirstVisibleItemPosition(),
                layoutManager.findLastVisibleItemPosition())
            }
            .distinctUntilChanged()
            .map {
                // Before the adapter has any items, every range maps to an empty list. Positions
                // outside the list, such as -1 when nothing is laid out, become null through
                // getOrNull and are dropped.
                val listItems = newsListAdapter.listItems ?: return@map listOf()
                val visibleViewModels = it
                    .map { index: Int -> listItems.getOrNull(index) }
                    .filterNotNull()
                    .mapNotNull { item: NewsListAdapter.NewsListItem ->
                        if (item.type == NewsListAdapter.ListItemType.ARTICLE)
                            // Only ARTICLE items are kept; a null payload is discarded by
                            // mapNotNull.
                            item.item as NewsArticle? else null
                    }
                return@map visibleViewModels
            }
            .scan(startingCausingEmptyEvent) { prevVisible, visible ->
                val idSet = prevVisible.visible.mapNotNull { it.id }.toSet()
                // For example, if the previous visible ids were {a, b} and now [b, c] is shown,
                // new is [c]. Articles with a null id are never counted as new, so their beacons
                // are not posted.
                VisibleArticles(
                    visible = visible,
                    new = visible.filter { it.id != null && !idSet.contains(it.id) }
                )
            }
            .map {
                // Beacons of all new articles are flattened into one list per emission; a null
                // beacon list contributes nothing.
                it.new
                    .flatMap { article -> article.impressionBeacons ?: emptyList() }
            }
            .subscribeBy(onNext = impressionBeaconPoster::postToBeacons)
            .disposeIn(disposeBag)
    }

    /**
     * Stops only the swipe indicator; the progress bar and the other views keep their state.
     */
    fun cancelRefreshing() {
        newsListContainer.isRefreshing = false
    }

    fun onDestroyView() {
        // Disposes the beacon subscription. Nothing subscribes again after this, because the
        // pipeline is built only during construction.
        disposeBag.clear()
    }

    /**
     * The spinner started by the swipe keeps running until setViewModel or cancelRefreshing turns
     * it off.
     */
    override fun onRefresh() {
        requestFeedRefresh()
    }

    fun scrollToTop() {
        recyclerView.scrollToPosition(0)
    }

    fun setViewModel(viewModel: ViewModel) {
        // INVISIBLE rather than GONE, so hidden views keep their layout space.
        progressBar.visibility = if (viewModel.isProgressBarVisible) View.VISIBLE else View.INVISIBLE
        loadingFailedView.visibility = if (viewModel.isLoadingFailedViewVisible) View.VISIBLE else View.INVISIBLE
        newsListContainer.visibility = if (viewModel.isGridViewVisible) View.VISIBLE else View.INVISIBLE

        // The swipe indicator mirrors the progress bar, so a finished load also ends a
        // pull-to-refresh.
        newsListContainer.isRefreshing = viewModel.isProgressBarVisible

        val response = viewModel.newsFeed
        // A view model without a feed leaves the adapter's current content in place.
        if (response != null) {
            newsListAdapter.setContentWithResponse(response)
        }
    }

}
