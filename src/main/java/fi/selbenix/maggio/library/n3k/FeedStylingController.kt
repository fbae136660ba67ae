/*
 * Lays out a news feed on a background pool and publishes the result through Rx subjects. load
 * builds a driver from driverFactory and compares the feed and view with the last Source. If they
 * differ, it processes the feed into rows, grows banner ads to their measured heights, caches the
 * rows, and emits the images and the rows. If they match, it signals a skip. START and END events
 * bracket each run, and calls that arrive while a run is in progress are dropped. changeItemHeight
 * later edits the cached frames in place and re-emits them, and setNewViewInfo clears the output
 * when the view changes.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.Helpers
import fi.selbenix.common.Log
import fi.selbenix.common.appconfig.n3k.LayoutSpecification
import fi.selbenix.maggio.library.ads.FrontSectionBannerAdStorage
import fi.selbenix.maggio.library.news.NewsItem
import fi.selbenix.maggio.library.news.NewsListIndex
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

class FeedStylingController(val driverFactory: DriverFactory) {
    var adStorage: FrontSectionBannerAdStorage? = null

    enum class LoadEvent{
        START,
        END
    }

    private val log = StylingLog()

    /**
     * Holds the feed and view of the last layout; load uses it to skip identical work and
     * setNewViewInfo uses it to detect a view change.
     */
    private var source: Source? = null
    /**
     * Volatile because load sets it on the caller's thread and the pool thread clears it.
     */
    @Volatile
    private var loading: Boolean = false
    /**
     * BehaviorSubjects replay the latest value to late subscribers; PublishSubjects only deliver
     * events that happen after subscribing.
     */
    private val positionedArticlesSubject: BehaviorSubject<List<List<ListPositionedItem>>> = BehaviorSubject.create()
    private val loadEventSubject: PublishSubject<LoadEvent> = PublishSubject.create()
    private val imagesSubject: BehaviorSubject<List<DisplayItem.Image>> = BehaviorSubject.create()
    private val skipLayoutSubject: PublishSubject<Unit> = PublishSubject.create()
    /**
     * Rows from the last layout; changeItemHeight mutates their frames directly instead of copying
     * them.
     */
    private var positionedItemsCache: List<List<ListPositionedItem>>? = null

    /**
     * Does nothing until a layout exists. The item in row index.row takes the new height, and
     * every later row moves by the difference: resizing a 100 to 150 shifts all rows below down by
     * 50.
     */
    fun changeItemHeight(index: NewsListIndex, height: Double) {
        ExecutorPool.cpuExecutor.execute {
            val positionedItems = positionedItemsCache ?: return@execute

            var parentSpaceChange = 0.0
            positionedItems.forEachIndexed { rowIndex, row ->
                row.forEach { positionedItem ->
                    when {
                        rowIndex == index.row -> {
                            if (row.size > 1) {
                                // This only logs; every item in the row still gets the new height,
                                // and the shift for later rows comes from the last item in the
                                // row.
                                Log.error("This method should only used to increase the height of single item in a row")
                            }
                            val itemSpaceChange = height - positionedItem.positionedItem.frame.height
                            positionedItem.positionedItem.frame.height = height
                            parentSpaceChange = itemSpaceChange
                        }
                        rowIndex > index.row ->
                            positionedItem.positionedItem.frame.y += parentSpaceChange
                    }
                }
            }

            // Re-emits the same list object with its mutated frames.
            positionedArticlesSubject.onNext(positionedItems)
        }
    }

    /**
     * Makes one pass with a running offset. Every item moves down by the growth of the banners
     * above it, and a banner with a stored layout takes the measured height. For example, a 50 dp
     * banner measured at 250 dp pushes every item after it down by 200. Does nothing without
     * adStorage.
     */
    private fun changeItemHeightsWithAds(rows: List<List<ListPositionedItem>>) {
        val storage = adStorage ?: return

        var parentSpaceChange = 0.0
        rows.forEach { row ->
            row.forEach { item ->
                when (item) {
                    is ListPositionedItem.Article -> {
                        // Only y is copied back from the moved frame, since dx is zero.
                        val newFrame = item.positionedArticle.positionedItem.frame.moving(
                            dx = 0.0,
                            dy = parentSpaceChange
                        )
                        item.positionedArticle.positionedItem.frame.y = newFrame.y
                    }
                    is ListPositionedItem.SectionTitle -> {
                        val newFrame = item.title.positionedItem.frame.moving(
                            dx = 0.0,
                            dy = parentSpaceChange
                        )
                        item.title.positionedItem.frame.y = newFrame.y
                    }
                    is ListPositionedItem.BannerAd -> {
                        val bannerAd = item.bannerAd.bannerAdItem.bannerAdInfo.bannerAd
                        val newFrame = item.bannerAd.positionedItem.frame.moving(
                            dx = 0.0,
                            dy = parentSpaceChange
                        )
                        item.bannerAd.positionedItem.frame.y = newFrame.y
                        val adLayout = storage.get(bannerAd.id)
                        if (adLayout != null) {
                            val height = adLayout.height
                            // The stored layout's height is in pixels and is converted to dp
                            // before it is compared with the frame height.
                            val heightInDP: Double = Helpers.convertPixelsToDp(
                                adLayout.context,
                                height.toFloat()
                            ).toDouble()
                            val itemSpaceChange = heightInDP - item.bannerAd.positionedItem.frame.height
                            item.bannerAd.positionedItem.frame.height = heightInDP
                            parentSpaceChange += itemSpaceChange
                        }
                    }
                }
            }
        }
    }

    /**
     * Emits empty lists so that subscribers clear their current layout and images.
     */
    private fun invalidate() {
        imagesSubject.onNext(emptyList())
        positionedArticlesSubject.onNext(emptyList())
    }

    fun load(feed: Array<NewsItem>, specification: LayoutSpecification, assetAccess: AssetAccess, textScale: Double, newViewInfo: ViewInfo, assetMaps: Map<String, Any>? = null) {
        // Extra calls are dropped rather than queued.
        if (loading) {
            return
        }
        loading = true
        Log.debug("Start feed layout")

        ExecutorPool.cpuPoolExecutor.execute {
            try {
                loadEventSubject.onNext(LoadEvent.START)
                log.clearContext()
                assetMaps?.let { log.addContext(it) }

                // On failure it warns and returns; the finally block still clears loading and
                // emits END.
                val driver = driverFactory.makeDriver(assetAccess, specification, log, textScale, newViewInfo) ?: run {
                    log.warn("Couldn't create a driver for view", extraContext = mapOf("viewInfo" to newViewInfo))
                    return@execute
                }

                val newItemsNeedUpdate = Source(feed, newViewInfo)
                // Source equality compares items with shallowCompare, so an unchanged feed and
                // view skip the layout and only notify skipLayoutObservable.
                if (newItemsNeedUpdate != source) {
                    source = newItemsNeedUpdate

                    val rows = driver.process(feed, specification)
                    // Ad heights are adjusted before caching and emitting, so subscribers and
                    // changeItemHeight see the adjusted frames.
                    changeItemHeightsWithAds(rows)

                    positionedItemsCache = rows

                    // Images come only from rows whose first item is an Article, and only from the
                    // articles in those rows.
                    imagesSubject.onNext(rows.mapNotNull {
                        val firstPositionedItem = it.firstOrNull()
                        if (firstPositionedItem is ListPositionedItem.Article)
                            it.mapNotNull { when (it) {
                                is ListPositionedItem.Article -> it.positionedArticle
                                else -> null
                            } }
                        else
                            null
                    }.flatten().findImages())
                    positionedArticlesSubject.onNext(rows)
                } else {
                    skipLayoutSubject.onNext(Unit)
                }
            } finally {
                loading = false
                loadEventSubject.onNext(LoadEvent.END)
            }
        }
    }

    val positionedArticles: Observable<List<List<ListPositionedItem>>>
        get() = positionedArticlesSubject

    val loadEventObservable: Observable<LoadEvent>
        get() = loadEventSubject

    val imagesObservable: Observable<List<DisplayItem.Image>>
        get() = imagesSubject

    val skipLayoutObservable: Observable<Unit>
        get() = skipLayoutSubject

    /**
     * Because Source is null before the first load, this also invalidates when no layout exists
     * yet.
     */
    fun setNewViewInfo(viewInfo: ViewInfo) {
        if (source?.viewInfo != viewInfo) {
            invalidate()
        }
    }

    data class Source(
        val items: Array<NewsItem>,
        val viewInfo: ViewInfo) {
        // Default data class equals does not work with arrays, so custom is needed.
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as Source

            if (items.size != other.items.size) return false
            for ((index, it) in items.withIndex()) {
                // Compares items pairwise in order, so the same items in a different order count
                // as different.
                if (!it.shallowCompare(other.items[index])) return false
            }

            if (viewInfo != other.viewInfo) return false

            return true
        }

        override fun hashCode(): Int {
            var result = items.contentHashCode()
            result = 31 * result + viewInfo.hashCode()
            return result
        }
    }
}
