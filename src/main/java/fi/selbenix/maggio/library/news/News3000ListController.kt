/*
 * Lays out a news front section whose row and item geometry comes from a feed styling controller.
 * The screen metrics, the latest feed and the selected layout specification are combined and
 * passed to that controller. The layout view provider acts as delegate: it supplies item frames
 * and item views and decides what a tap selects. Each row is a horizontally scrolling row
 * controller that is created or reused only for rows near the viewport, and is pooled again when
 * the row scrolls away. Hosts forward feed updates, pause/resume and onDestroyView, and after a
 * debounce the controller publishes which articles are on screen.
 */
package fi.selbenix.maggio.library.news

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ctinsider.newsapp.R
import fi.selbenix.common.Assertions
import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.Helpers
import fi.selbenix.common.Log
import fi.selbenix.common.UiThreadExecutor
import fi.selbenix.common.appconfig.n3k.LayoutSpecification
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.editions.internal.util.LocaleContext
import fi.selbenix.editions.internal.util.LocaleContextHolder
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.ads.FrontSectionBannerAdViewProvider
import fi.selbenix.maggio.library.assetpacks.AssetPackHolder
import fi.selbenix.maggio.library.io.model.AppConfig
import fi.selbenix.maggio.library.n3k.ColorMode
import fi.selbenix.maggio.library.n3k.ConfigSelector
import fi.selbenix.maggio.library.n3k.ConfigSelectorHolder
import fi.selbenix.maggio.library.n3k.FeedStylingController
import fi.selbenix.maggio.library.n3k.FeedStylingControllerHolder
import fi.selbenix.maggio.library.n3k.LayoutPoint
import fi.selbenix.maggio.library.n3k.LayoutRect
import fi.selbenix.maggio.library.n3k.ListPositionedItem
import fi.selbenix.maggio.library.n3k.MutableLayoutPoint
import fi.selbenix.maggio.library.n3k.Size
import fi.selbenix.maggio.library.n3k.ViewInfo
import fi.selbenix.maggio.library.n3k.dpToPixels
import fi.selbenix.maggio.library.n3k.pxToPoints
import fi.selbenix.maggio.library.n3k.setFrame
import fi.selbenix.maggio.library.news.analytics.PageViewEventListener
import fi.selbenix.maggio.library.news.configuration.NewsFeedClientConfiguration
import fi.selbenix.maggio.library.news.newslist.ViewModel
import fi.selbenix.maggio.library.paywall.NewsPaywall
import fi.selbenix.maggio.library.paywall.NewsPaywallHolder
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import java.lang.ref.WeakReference
import java.net.URL
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

/**
 * Owns the scroll view hierarchy found inside `view` and is the delegate of every row scroller it
 * shows. It forwards their item-frame, view and release requests to its own delegate, with the row
 * index attached as a NewsListIndex.
 */
@SuppressLint("ClickableViewAccessibility,ViewConstructor")
class News3000ListController(
    private val activity: Activity,
    private val newsAccess: NewsAccess,
    private val userProfile: UserProfile,
    private val feedConfiguration: NewsFeedClientConfiguration,
    private val groupId: String?,
    id: String,
    private val view: View,
    private val feedUrl: String?,
    private val forcedBackTitle: String? = null,
    private val precacheImages: Boolean = true,
    private val articleOpener: ((NewsArticle) -> Unit)? = null,
    private val requestFeedRefresh: () -> Unit,
    private val bannerAdViewProvider: FrontSectionBannerAdViewProvider?
) : News3000RowScrollViewController.News3000RowScrollViewControllerDelegate, SwipeRefreshLayout.OnRefreshListener {

    // region Types

    data class N3KSourceData(
        val rect: LayoutRect,
        val density: Double,
        val textScale: Double,
        val feed: NewsFeed,
        val news3000Config: LayoutSpecification
    )

    /**
     * Geometry and view source for the list; the controller keeps it only through a weak
     * reference, so it must be held strongly elsewhere (in init it is the layoutViewProvider).
     */
    interface News3000ListControllerDelegate {
        /**
         * Receives a point in content coordinates, already shifted by the tapped row's horizontal
         * scroll offset; returning true marks the tap as consumed.
         */
        fun didSelectItem(
            point: LayoutPoint,
            controller: News3000ListController,
        ): Boolean
        /**
         * Outer list is rows, inner list is the item frames of that row, in points; reloadItems
         * derives each row's bounds from these.
         */
        fun itemFrames(controller: News3000ListController): List<List<LayoutRect>>
        /**
         * Called when a row scroller gives back an item view so the delegate can reuse or discard
         * it.
         */
        fun releaseView(view: NewsItemView, controller: News3000ListController)
        /**
         * Must return a view for every index a row asks for; index.row is the row and index.item
         * the position inside it.
         */
        fun viewAt(index: NewsListIndex, controller: News3000ListController): NewsItemView
    }

    // endregion

    // region Properties

    val externalUrlOpenObservable: Observable<URL>
        get() = externalUrlOpenPublisher
    /**
     * Receives an article's externalBrowserUrl when a tapped article has one, instead of the
     * article screen being opened.
     */
    private val externalUrlOpenPublisher: PublishSubject<URL> = PublishSubject.create()

    /**
     * Tap-intercepting container that all row scroll views are added to; its height is set to the
     * bottom of the last row in reloadItems.
     */
    private var contentView: TouchInterceptorFrameLayout? = null

    private var feed: NewsFeed? = null
    /**
     * Current item frames per row, as last returned by the delegate; row scrollers read their
     * slice through itemFrames.
     */
    private var frames: List<List<LayoutRect>> = emptyList()

    private val disposeBag = CompositeDisposable()
    private val newsFeedPublishSubject = PublishSubject.create<NewsFeed>()
    private val displayInfoPublishSubject = PublishSubject.create<DisplayInfo>()
    private val appConfigPublishSubject = PublishSubject.create<AppConfig>()
    /**
     * Emits only after the display info, a feed and a config selection have each arrived, and
     * again whenever any of them changes. Selections without a specification are dropped via
     * Maybe.never, so a missing spec suppresses layout instead of producing an error.
     */
    private val combinedNewsObservable: Observable<N3KSourceData> =
        Observable
            .combineLatest(
                this.displayInfoPublishSubject,
                this.newsFeedPublishSubject,
                ConfigSelectorHolder.specObservable
            ) { displayInfo: DisplayInfo, feed: NewsFeed, selection: ConfigSelector.Selection ->
                Triple(displayInfo, feed, selection)
            }
            .flatMapMaybe { (displayInfo, feed, selection) ->
                selection.specification?.let { spec ->
                    Maybe.just(
                        N3KSourceData(
                            displayInfo.rect,
                            displayInfo.density,
                            displayInfo.textScale,
                            feed,
                            spec
                        )
                    )
                } ?: Maybe.never()
            }
    private val cpuPoolExecutor: Executor = ExecutorPool.getCpuPoolExecutor()
    /**
     * Starts empty and is set to the layout view provider in init; when it is empty or collected,
     * frames become empty and taps select nothing.
     */
    private var delegate: WeakReference<News3000ListControllerDelegate?> = WeakReference(null)

    private var layoutViewProvider: News3000LayoutViewProvider? = null
    private var imageCacher: News3000ImageCacher? = null

    /**
     * Main-looper handler used to postpone image caching by two seconds after new images are
     * announced.
     */
    val delayHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Tap gate: cleared after a tap is handled or on onPause, so later taps pass through unhandled
     * until onResume sets it again.
     */
    private var listenToTaps = true

    /**
     * Styled items by row and item position, pushed by the feed styling controller; used to map
     * visible indexes back to articles.
     */
    private var positionedItems: List<List<ListPositionedItem>> = emptyList()
    private var feedStylingController: FeedStylingController? = null

    private var scrollView: NestedScrollView? = null
    private var newsListContainer: SwipeRefreshLayout? = null
    private var progressBar: ProgressBar? = null
    private var loadingFailedView: TextView? = null

    /**
     * One bounding rect per row in points, the union of that row's item frames; a row with no
     * items gets LayoutRect.zero.
     */
    private var rowFrames: List<LayoutRect> = emptyList()
    /**
     * Row scrollers currently on screen, keyed by row index; the keys are the set of displayed
     * rows that the scroll listener diffs against.
     */
    private val rowViewControllers = mutableMapOf<Int, News3000RowScrollViewController>()
    /**
     * Pool of detached row scrollers; dequeueRowScroller takes from its end before creating a new
     * one.
     */
    private val unusedRowViewControllers = mutableListOf<News3000RowScrollViewController>()
    /**
     * Scratch rect reused by visibleRowsWithExtraHeightRatio for every row's pixel bounds to avoid
     * allocating one per row.
     */
    private val rowFrame: Rect = Rect()

    /**
     * Ceiled display DPI scale, passed to the image URL maker.
     */
    private var screenScale: Int = Helpers.getDisplayDpiScaleCeiled(activity)
    private val localeContext: LocaleContext = LocaleContextHolder.INSTANCE.localeContext
    private val newsPaywall: NewsPaywall = NewsPaywallHolder.getPaywall()

    private val visibleIndexesOnScrollingChangedPublisher: PublishSubject<Set<Int>> =
        PublishSubject.create()
    private val visibleNewsArticlesPublisher: PublishSubject<Collection<NewsArticle>> =
        PublishSubject.create()
    val visibleNewsArticlesObservable: Observable<Collection<NewsArticle>>
        get() = visibleNewsArticlesPublisher

    /**
     * Rows intersecting the viewport grown by 10% of its height above and 20% below, so rows are
     * attached slightly before they scroll into view.
     */
    private val visibleRows: List<Int>
        get() = visibleRowsWithExtraHeightRatio(0.1)

    /**
     * Screen description in points plus density and text scale; it is the display input of
     * combinedNewsObservable.
     */
    data class DisplayInfo(
        val rect: LayoutRect,
        val density: Double,
        val textScale: Double
    )

    // endregion

    // region Lifecycle

    init {
        this.scrollView = view.findViewById(R.id.m_n3k_content_scroll_view)
        this.contentView = view.findViewById(R.id.m_n3k_content_view)
        this.progressBar = view.findViewById(R.id.m_news_progressbar)
        this.loadingFailedView = view.findViewById(R.id.m_news_loading_failed)
        this.newsListContainer = view.findViewById(R.id.m_news_list_refresh_container)

        val displayMetrics = view.resources.displayMetrics
        val screenHeight = displayMetrics.heightPixels
        val screenWidth = displayMetrics.widthPixels

        this.feedStylingController = FeedStylingControllerHolder.getFeedStylingController(id)
        this.feedStylingController?.adStorage = bannerAdViewProvider?.bannerAdViews

        val density = displayMetrics.density
        // Ratio of font scaling to pixel density, e.g. scaledDensity 2.3 over density 2.0 gives a
        // text scale of 1.15.
        val textScale = displayMetrics.scaledDensity / density
        // Full screen rect in points, e.g. 1080x1920 px at density 2.625 becomes about 411.4 x
        // 731.4.
        val info = DisplayInfo(
            LayoutRect(
                0.0,
                0.0,
                screenWidth / density.toDouble(),
                screenHeight / density.toDouble()
            ),
            density.toDouble(),
            textScale.toDouble(),
        )

        // Image URLs are sized from the raw pixel screen size, unlike the point-based DisplayInfo.
        val imageURLMaker = News3000ImageURLMaker(
            screenSize = Size(
                screenWidth.toDouble(),
                screenHeight.toDouble()
            ),
            screenScale = screenScale
        )

        if (precacheImages) {
            imageCacher = News3000ImageCacher(imageMaker = imageURLMaker,
                imageOperationCompletion = { })
        }

        feedStylingController?.let { feedStylingController ->
            layoutViewProvider = News3000LayoutViewProvider(
                context = view.context,
                imageURLMaker = imageURLMaker,
                feedStylingController = feedStylingController,
                listController = this,
                articleTapHandler = this::onArticleClick,
                bannerAdViewProvider = bannerAdViewProvider
            )

            // Image caching is postponed by two seconds so it does not compete with the first
            // rendering; it is skipped when precacheImages is false, because imageCacher stays
            // null.
            feedStylingController.imagesObservable
                .subscribeBy(
                    onNext = { displayItemImages ->
                        delayHandler.postDelayed({
                            imageCacher?.cacheImages(displayItemImages)
                        }, 2000)
                    },
                ).disposeIn(this.disposeBag)

            // When the styling controller signals that layout is skipped, the spinners are cleared
            // as if the current feed had loaded.
            feedStylingController.skipLayoutObservable
                .subscribeBy(
                    onNext = {
                        setViewModel(ViewModel.newLoadedViewModel(feed))
                    }
                )
                .disposeIn(this.disposeBag)

            feedStylingController.positionedArticles
                .subscribeBy(
                    onNext = {
                        positionedItems = it
                    }
                )
                .disposeIn(this.disposeBag)
        }

        // The layout view provider becomes the delegate; if no styling controller exists for this
        // id, there is no delegate and the list stays empty.
        this.layoutViewProvider?.let {
            delegate = WeakReference(it)
        }

        contentView?.setBackgroundColor(Color.WHITE)

        // On each scroll, rows that left the extended viewport are recycled and newly entered rows
        // are attached; visible articles are republished only when that set changed.
        scrollView?.setOnScrollChangeListener { _, _, _, _, _ ->
            val newVisibleRows = visibleRows.toSet()
            val currentVisibleRows = rowViewControllers.keys

            // Set differences: rows displayed but no longer near the viewport, and rows near the
            // viewport with no scroller yet.
            val recycleTheseRows = currentVisibleRows - newVisibleRows
            val displayTheseRows = newVisibleRows - currentVisibleRows
            recycleRowScrollers(recycleTheseRows)
            displayTheseRows.forEach { displayRowScroller(it) }

            if (recycleTheseRows.isNotEmpty() || displayTheseRows.isNotEmpty()) {
                postVisibleIndexesAfterVisibleRowsChanged()
            }
        }

        newsListContainer?.setOnRefreshListener(this)
        contentView?.isClickable = true
        // Returning true consumes the touch. A handled tap also closes the gate, so repeated taps
        // cannot open the same article twice before onResume.
        contentView?.tapHandler = {
            if (listenToTaps) {
                listenToTaps = !tapAction(it)
                !listenToTaps
            } else {
                false
            }
        }
        // Items are reloaded only when the scroll view gets its first real size, i.e. the previous
        // right or bottom edge was zero; later resizes do not reload here.
        scrollView?.addOnLayoutChangeListener { v,
                                                _,
                                                _,
                                                _,
                                                _,
                                                _,
                                                _,
                                                oldRight,
                                                oldBottom ->
            if ((oldRight == 0 || oldBottom == 0)) reloadItems() }

        userProfile.addAppConfigListener {
            appConfigPublishSubject.onNext(userProfile.getAppConfig())
        }

        // Each combined emission restarts layout in the styling controller, but only when the
        // specification is enabled, the feed has items and the asset pack access is available;
        // otherwise the emission is ignored.
        this.combinedNewsObservable.subscribeBy(
            onNext = { n3kSourceData ->

                if (!n3kSourceData.news3000Config.enable) return@subscribeBy
                val feed = n3kSourceData.feed.items ?: return@subscribeBy
                val assetAccess = AssetPackHolder.getCachingAssetAccess() ?: return@subscribeBy

                this.feedStylingController?.load(
                    feed = feed,
                    specification = n3kSourceData.news3000Config,
                    assetAccess = assetAccess,
                    textScale = n3kSourceData.textScale,
                    newViewInfo = ViewInfo(
                        colorMode = ColorMode.LIGHT,
                        scale = n3kSourceData.density,
                        viewRect = n3kSourceData.rect
                    ),
                    assetMaps = mapOf("feedURL" to (feedUrl ?: ""))
                )
            }
        ).disposeIn(disposeBag)

        // Gives the styling controller screen geometry right away, before any feed or
        // specification has arrived.
        this.feedStylingController?.setNewViewInfo(
            ViewInfo(
                ColorMode.LIGHT,
                info.density,
                info.rect
            )
        )

        // Publishes the app config and display info off the main thread; combinedNewsObservable
        // still waits until a feed and a selection have also arrived.
        cpuPoolExecutor.execute {
            userProfile.getAppConfig()?.also { appConfig -> appConfigPublishSubject.onNext(appConfig) }
            displayInfoPublishSubject.onNext(info)
        }

        // Row sets are debounced by 300 ms and deduplicated, then mapped to each row scroller's
        // visible item indexes and on to the articles behind them.
        visibleIndexesOnScrollingChangedPublisher
            .debounce(300, TimeUnit.MILLISECONDS)
            .distinctUntilChanged()
            .map { visibleIndexesOnRows(it) }
            .map { indexes -> articlesForIndexes(indexes) }
            .subscribe(visibleNewsArticlesPublisher)
    }

    private fun addChild(news3000RowScrollViewController: News3000RowScrollViewController) {
        contentView?.addView(news3000RowScrollViewController.scrollView)
    }

    /**
     * Indexes outside positionedItems, and items that carry no article, are skipped instead of
     * failing.
     */
    private fun articlesForIndexes(indexes: Collection<NewsListIndex>) =
        indexes.mapNotNull { index ->
            val item: ListPositionedItem = positionedItems.getOrNull(index.row)?.getOrNull(index.item) ?: return@mapNotNull null

            item.article
                ?.articleItem
                ?.articleInfo
                ?.article
        }

    /**
     * Reuses the most recently pooled scroller, or creates a new one when the pool is empty.
     */
    private fun dequeueRowScroller(): News3000RowScrollViewController {
        return unusedRowViewControllers.removeLastOrNull() ?: News3000RowScrollViewController(view.context)
    }

    /**
     * Requires frames and rowFrames to hold an entry for index; callers only pass indexes taken
     * from rowFrames after reloadItems has set both.
     */
    private fun displayRowScroller(index: Int) {
        val itemFrames = frames[index]
        val scroller = dequeueRowScroller()
        scroller.setRowData(itemFrames, index)
        scroller.delegate = WeakReference<News3000RowScrollViewController.News3000RowScrollViewControllerDelegate?>(this)
        rowViewControllers[index] = scroller
        addChild(scroller)
        // The row spans the full view width (pixels converted to points), at the row's own y and
        // height, inside the content view.
        setFrame(
            scroller.scrollView,
            0.0,
            rowFrames[index].y,
            view.width.toDouble().pxToPoints(),
            rowFrames[index].height
        )
        scroller.reloadItems()
    }

    /**
     * Opens an article in priority order: external URL publisher, then the injected articleOpener,
     * then the built-in article activity. Each branch reports whether the tap counts as handled.
     */
    private fun onArticleClick(newsArticle: NewsArticle): Boolean {
        return newsArticle.externalBrowserUrl?.let {
            externalUrlOpenPublisher.onNext(it)
            true
        } ?: articleOpener?.let {
            it.invoke(newsArticle)
            true
        }
        ?: NewsArticleActivity.startActivity(
            activity,
            newsAccess,
            userProfile,
            feedConfiguration.articlesDisplayConfiguration,
            feedConfiguration.adSlotIdentifier,
            localeContext,
            null,
            PageViewEventListener.PageViewEventNavigationSource.SECTION_FRONT,
            newsArticle,
            newsPaywall,
            groupId,
            forcedBackTitle = forcedBackTitle
        )
    }

    /**
     * Uses no extra margin, so only rows actually inside the viewport count as visible for
     * analytics.
     */
    private fun postVisibleIndexesAfterVisibleRowsChanged() {
        val visibleRows = visibleRowsWithExtraHeightRatio(0.0)
        val visibleIndexes = visibleRows.toSet()
        visibleIndexesOnScrollingChangedPublisher.onNext(visibleIndexes)
    }

    /**
     * Detaches the scroller, resets it and returns it to the pool; an index with no scroller is
     * logged and ignored.
     */
    private fun recycleRowScroller(index: Int) {
        val rowScroller = rowViewControllers.get(index)

        if (rowScroller == null) {
            Log.error("No scroller found at $index")
            return
        }

        rowScroller.removeFromParent()
        rowScroller.prepareForReuse()
        rowViewControllers.remove(index)

        unusedRowViewControllers.add(rowScroller)
    }

    private fun recycleRowScrollers(indexes: Set<Int>) {
        indexes.forEach { recycleRowScroller(it) }
    }

    /**
     * Full rebuild: all rows are recycled, frames are fetched again from the delegate, the
     * container is resized, and only rows near the viewport are attached.
     */
    private fun reloadItems() {
        Assertions.assertMainThread()

        val containerView = contentView ?: return

        removeAllViews()

        // Banner ads are invalidated only when the geometry actually differs from the previous
        // frames, so a reload with the same layout keeps the existing ads.
        val newFrames = delegate.get()?.itemFrames(this) ?: emptyList()
        if (newFrames != frames) {
            bannerAdViewProvider?.invalidateWithoutResizeCallbacks()
        }
        frames = newFrames

        // Each row's bounds are the union of its item rects, e.g. items (0,100,150,200) and
        // (150,100,150,240) give (0,100,300,240).
        rowFrames = frames.map { viewFrames ->
            viewFrames.reduceOrNull { acc, p ->
                acc.union(p)
            } ?: LayoutRect.zero
        }
        if (rowFrames.isEmpty()) {
            return
        }

        // The container height is the bottom edge of the union of all rows, converted from points
        // to pixels, so the scroll view can scroll to the last row.
        val containerFrame = rowFrames.reduce { acc, r -> acc.union(r) }
        containerView.layoutParams =
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, containerFrame.maxY.dpToPixels().toInt())
        visibleRows.forEach { displayRowScroller(it) }
    }

    private fun removeAllViews() {
        // Copy the keys first, recycling removes entries from the map
        rowViewControllers.keys.toIntArray().forEach { recycleRowScroller(it) }
    }

    /**
     * Only ACTION_UP events can select an item; the row is found by hit-testing the touch pixel
     * against each row's pixel rect.
     */
    private fun tapAction(event: MotionEvent?): Boolean {
        event ?: return false
        if (event.action != MotionEvent.ACTION_UP) return false

        val clickPosition = Pair(event.x, event.y)

        // Relies on row rects being in the content view's coordinate space, the same space as the
        // event coordinates.
        val index = rowFrames.indexOfFirst { it.toAndroidRectInPixels().contains(clickPosition.first.toInt(), clickPosition.second.toInt()) }
        if (index == -1) return false
        val rowScroller = rowViewControllers.get(index) ?: return false
        // The row scrolls horizontally, so its scrollX (converted to points) is added to the touch
        // point to get the position within the row's content.
        val pointInRow = MutableLayoutPoint(clickPosition.first.pxToPoints(), clickPosition.second.pxToPoints())
            .moving(
                rowScroller.scrollView.scrollX.toDouble()
                    .pxToPoints(), 0.0
            )

        return delegate.get()?.didSelectItem(pointInRow, this) ?: false
    }

    /**
     * Rows without an attached scroller contribute nothing, so rows that were recycled during the
     * debounce are left out.
     */
    private fun visibleIndexesOnRows(rows: Set<Int>): Set<NewsListIndex> {
        return rows
            .flatMap { row ->
                val scroller = rowViewControllers[row] ?: return@flatMap emptyList()
                scroller.getVisibleIndexes().map { index ->
                    NewsListIndex(row, index)
                }
            }.toSet()
    }

    /**
     * Returns the indexes of rows whose pixel bounds intersect the viewport, grown by
     * extraHeightRatio × height above and twice that below.
     */
    private fun visibleRowsWithExtraHeightRatio(extraHeightRatio: Double): List<Int> {
        val scrollView = this.scrollView ?: return emptyList()

        val scrollViewWidth = scrollView.measuredWidth
        val height = scrollView.measuredHeight
        val top = scrollView.scrollY
        val bottom = top + height
        // E.g. height 1000, scrollY 500, ratio 0.1: the tested range runs from 400 to 1700 pixels.
        val topWithExtra = top - (height * extraHeightRatio).toInt()
        val bottomWithExtra = bottom + (height * extraHeightRatio).toInt() * 2
        val rectInPixels = Rect(0, topWithExtra, scrollViewWidth, bottomWithExtra)
        val indexesWithRects = rowFrames.mapIndexed { index, rowFrame -> index to rowFrame }
        return indexesWithRects
            .mapNotNull { (index, framePoint) ->
                framePoint.toAndroidRectInPixels(rowFrame)
                // The row's pixel bounds are read back from the shared rowFrame field that the
                // previous line was given.
                if (rectInPixels.intersects(rowFrame.left, rowFrame.top, rowFrame.right, rowFrame.bottom)) {
                    index
                } else {
                    null
                }
            }
    }

    // endregion

    // region Public API

    fun cancelRefreshing() {
        newsListContainer?.isRefreshing = false
    }

    /**
     * Drops view references and subscriptions; clear keeps the bag usable if the controller is
     * used again.
     */
    fun onDestroyView() {
        scrollView = null
        contentView = null
        progressBar = null
        loadingFailedView = null
        newsListContainer = null
        disposeBag.clear()
    }

    /**
     * Ignores null feeds and feeds equal to the current one, so repeated identical updates do not
     * restart layout or ad preloading.
     */
    fun onFeedUpdated(newsFeed: NewsFeed?) {
        newsFeed ?: return
        if (feed == newsFeed) return

        feed = newsFeed
        // Shows the refreshing indicator until layout completes or the styling controller signals
        // a skipped layout.
        setViewModel(ViewModel.newRefreshingViewModel(newsFeed))

        // The feed is pushed on the CPU pool, so layout starts off the main thread.
        cpuPoolExecutor.execute {
            newsFeedPublishSubject.onNext(newsFeed)
        }

        newsFeed.bannerAds?.also {
            bannerAdViewProvider?.preloadAds(it.toList())
        }
    }

    /**
     * Tap gate off while paused; onResume reopens it.
     */
    fun onPause() {
        listenToTaps = false
    }

    override fun onRefresh() {
        requestFeedRefresh()
    }

    fun onResume() {
        listenToTaps = true
    }

    override fun releaseView(view: NewsItemView, rowViewController: News3000RowScrollViewController) {
        delegate.get()?.releaseView(view, this)
    }

    /**
     * Runs on the UI thread because reloadItems asserts the main thread; visible articles are
     * republished after the rows are rebuilt.
     */
    fun reload() {
        UiThreadExecutor.execute {
            setViewModel(ViewModel.newLoadedViewModel(feed))
            reloadItems()
            postVisibleIndexesAfterVisibleRowsChanged()
        }
    }

    fun scrollToTop() {
        scrollView?.scrollTo(0, 0)
    }

    fun setBackgroundColor(color: Int) {
        scrollView?.setBackgroundColor(color)
        contentView?.setBackgroundColor(color)
    }

    /**
     * The progress bar is always hidden; loading progress is shown through the pull-to-refresh
     * spinner instead.
     */
    fun setViewModel(viewModel: ViewModel) {
        this.progressBar?.visibility = View.INVISIBLE
        this.loadingFailedView?.visibility = if (viewModel.isLoadingFailedViewVisible) View.VISIBLE else View.INVISIBLE
        this.newsListContainer?.isRefreshing = viewModel.isProgressBarVisible || viewModel.isRefreshing
    }

    override fun itemFrames(rowViewController: News3000RowScrollViewController): List<LayoutRect> {
        return frames[rowViewController.rowIndex]
    }

    /**
     * Throws if the delegate is gone, since a row cannot render without a view.
     */
    override fun viewAt(i: Int, rowViewController: News3000RowScrollViewController): NewsItemView {
        val delegate = this.delegate.get()
            ?: throw IllegalStateException("Delegate was nil but received a delegate call from a row")

        return delegate.viewAt(NewsListIndex(rowViewController.rowIndex, i), this)
    }

    fun viewDidAppear() {
        layoutViewProvider?.viewDidAppear()
    }

    fun viewDidDisappear() {
        layoutViewProvider?.viewDidDisappear()
    }

    // endregion
}
