/*
 * Turns the positioned layout tree published by the feed styling controller into Android views for
 * the news list, and serves as the list controller's delegate. viewDidAppear subscribes to the
 * layout stream, stores each emitted section/item structure and asks the list controller to
 * reload. The controller then reads frames through itemFrames, builds views through viewAt and
 * hands them back through releaseView, which returns their child hierarchies to the view pool.
 * Each view is built by wrapping a top-level Styling node and recursively mapping child display
 * items to pooled views, with images served from an LRU cache or Picasso. Taps are resolved by
 * searching the same positioned tree for an article tap target.
 */
package fi.selbenix.maggio.library.news

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.text.Layout
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.MainThread
import androidx.core.view.children
import com.squareup.picasso.Picasso
import fi.selbenix.common.Assertions
import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.Helpers
import fi.selbenix.common.Log
import fi.selbenix.common.appconfig.n3k.ImageNode
import fi.selbenix.common.extensions.isAlmostZero
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.success
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.maggio.library.ads.FrontSectionBannerAdViewProvider
import fi.selbenix.maggio.library.n3k.ColorMode
import fi.selbenix.maggio.library.n3k.DisplayItem
import fi.selbenix.maggio.library.n3k.EvaluationNamespaceArticleWrapper
import fi.selbenix.maggio.library.n3k.FeedStylingController
import fi.selbenix.maggio.library.n3k.LayoutPoint
import fi.selbenix.maggio.library.n3k.LayoutRect
import fi.selbenix.maggio.library.n3k.ListPositionedItem
import fi.selbenix.maggio.library.n3k.PositionedItem
import fi.selbenix.maggio.library.n3k.dpToPixels
import fi.selbenix.maggio.library.n3k.setFrame
import fi.selbenix.maggio.library.n3k.setOrigin
import fi.selbenix.maggio.library.util.PicassoHolder
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.Executor

internal class News3000LayoutViewProvider(
    val context: Context,
    private val imageURLMaker: News3000ImageURLMaker,
    val feedStylingController: FeedStylingController,
    private val listController: News3000ListController,
    private val articleTapHandler: (NewsArticle) -> Boolean,
    private val bannerAdViewProvider: FrontSectionBannerAdViewProvider?,
) : News3000ListController.News3000ListControllerDelegate {
    /**
     * Ceiled display scale passed to the image URL maker so layout image URLs are requested at a
     * density that fits the screen.
     */
    private val screenScale: Int = Helpers.getDisplayDpiScaleCeiled(context)
    /**
     * Outer list is the row (section), inner list the items within it, matching NewsListIndex.row
     * and NewsListIndex.item; empty until the first layout arrives, so viewAt indexes into nothing
     * before then.
     */
    private var positionedItems: List<List<ListPositionedItem>> = emptyList()

    private val viewPool = News3000ViewPool(context)
    private val disposeBag = CompositeDisposable()
    private val uiExecutor: Executor = ExecutorPool.uiExecutor
    private val picasso = PicassoHolder.picasso
    private val picassoLruCache = PicassoHolder.lruCache

    @MainThread
    override fun didSelectItem(point: LayoutPoint, newsViewController: News3000ListController): Boolean {
        Assertions.assertMainThread()
        // Top-level frames are compared with the tapped point directly; only the first matching
        // item across all sections is used.
        val matchingPositionedItem = positionedItems.asSequence().flatMap { it.asSequence() }.find { it.positionedItem.frame.contains(point) }
            ?: return false

        // LayoutRect.zero as parent frame leaves the top-level frame unmoved, while child frames
        // are shifted by their parent's position during the descent.
        val tappedPositionedItem = drillToTapTarget(matchingPositionedItem.positionedItem, point, LayoutRect.zero)
            ?: return false

        // Tap targets that are not article wrappers are ignored and the tap is reported as
        // unhandled.
        val evaluationNamespace = tappedPositionedItem.tapTarget as? EvaluationNamespaceArticleWrapper
            ?: return false

        return articleTapHandler.invoke(evaluationNamespace.article)
    }

    // Prefers a child under the point whose tap target is an article, otherwise falls back to this item.
    private fun drillToTapTarget(positionedItem: PositionedItem, point: LayoutPoint, parentFrame: LayoutRect, level: Int = 0): DisplayItem? {
        // Child frames are relative to their parent, so they are shifted by the parent's absolute
        // origin; a child at (10, 20) under a parent at (0, 200) is tested as (10, 220).
        val flippedFrame = positionedItem.frame.moving(parentFrame.origin.x, parentFrame.origin.y)
        // A point outside this frame rules out the whole subtree, since children are only tested
        // against frames already shifted into place.
        if (!flippedFrame.contains(point)) {
            return null
        }

        val subTaps = positionedItem.children
            .mapNotNull { drillToTapTarget(it, point, flippedFrame, level + 1) }

        // When several children contain the point, the first article match in child order wins; a
        // non-article child target is dropped in favour of this item's own target.
        return subTaps.find { it.tapTarget is EvaluationNamespaceArticleWrapper }
            ?: positionedItem.displayItem.tapTarget?.let { positionedItem.displayItem }
    }

    @MainThread
    override fun itemFrames(newsViewController: News3000ListController): List<List<LayoutRect>> {
        // Same nesting as positionedItems, so each frame's indices match the NewsListIndex later
        // passed to viewAt.
        return positionedItems.map { sectionItems ->
            sectionItems.map { it.positionedItem.frame }
        }
    }

    @MainThread
    override fun viewAt(index: NewsListIndex, newsViewController: News3000ListController): NewsItemView {
        Assertions.assertMainThread()
        // Throws for an index outside the current positionedItems.
        val item = positionedItems[index.row][index.item]
        // Banner ad items need the ad view provider in addition to their styling background; every
        // other item is built purely from the positioned tree.
        return when (item) {
            is ListPositionedItem.BannerAd -> makeBannerAdView(index, item)
            else -> makeView(item)
        }
    }

    @MainThread
    override fun releaseView(view: NewsItemView, newsViewController: News3000ListController) {
        // A view that is still attached is only logged; its children are returned to the pool
        // anyway.
        if (view.parent != null) {
            Log.error("view hast to be detached from its parent before releasing it")
        }
        // Iterates over a snapshot of the children, so changes to the well's child list during
        // return do not affect the loop; the NewsItemView itself is not pooled.
        view.children.toList().forEach {
            viewPool.returnViewHierarchy(it)
        }
    }

    @MainThread
    private fun makeView(item: ListPositionedItem): NewsItemView {
        // Clipping is disabled so content drawn beyond the well's bounds, such as elevation
        // shadows, stays visible.
        val well = NewsItemView(context).apply {
            clipChildren = false
            clipToOutline = false
            clipToPadding = false
        }
        showItem(item.positionedItem, well)
        return well
    }

    @MainThread
    private fun makeBannerAdView(index: NewsListIndex, item: ListPositionedItem.BannerAd): NewsItemView {
        val banner = item.bannerAd.bannerAdItem.bannerAdInfo.bannerAd
        val well = NewsItemView(context)
        showItem(item.positionedItem, well)
        if (bannerAdViewProvider != null) {
            // When the provider has no view for this banner, the well holds only the styling
            // background.
            bannerAdViewProvider.bannerViewForBanner(banner)?.also { banner ->
                if (banner.parent != null) {
                    (banner.parent as ViewGroup).removeView(banner)
                }
                val padding = (item.positionedItem.displayItem as? DisplayItem.Styling)?.padding
                // Listener is given the padding and this item's index so that a later change in
                // banner height can be related back to this list position.
                banner.heightChangeListener = BannerAdHeightChangeListener(padding, this, index)
                val paddingTop = padding?.top ?: 0.0
                well.addView(banner)
                // Banner sits at the well's left edge, below the top padding; a top padding of 12
                // puts it at (0, 12), and no styling padding puts it at (0, 0).
                banner.setOrigin(LayoutRect.point(0.0, paddingTop))
            }
        }
        return well
    }

    @MainThread
    private fun showItem(item: PositionedItem, well: ViewGroup) {
        // Colour mode is fixed to light for the whole tree built here.
        val colorMode = ColorMode.LIGHT
        when (item.displayItem) {
            is DisplayItem.Styling -> {
                val view = viewPool.dequeueView().apply {
                    clipChildren = false
                    clipToOutline = false
                    clipToPadding = false
                }
                well.addView(view)
                // The well takes the item's frame within the list, while the inner view gets the
                // same size at origin zero because child frames are relative to it.
                well.setFrame(item.frame)
                view.setFrame(item.frame)
                view.setOrigin(LayoutPoint.zero)
                view.setBackgroundColor(item.displayItem.backgroundColor.color(colorMode))
                // The top-level view serves as both parent and root well for the recursion.
                showItems(item.children, view, view, colorMode)
            }
            is DisplayItem.Text, is DisplayItem.Image, is DisplayItem.Rectangle, is DisplayItem.Spacer -> {
                // Only a Styling node may sit at the top of an item; any other kind throws an
                // IllegalStateException.
                error("Unexpected top-level display item in $item")
            }
        }
    }

    @MainThread
    @SuppressLint("WrongConstant")
    private fun showItems(children: List<PositionedItem>, parentWell: FrameLayout, rootWell: FrameLayout, colorMode: ColorMode) {
        // Each child's frame is relative to parentWell, and children are added in list order, so
        // later children draw over earlier ones.
        children.forEach {
            val displayItem = it.displayItem
            when (displayItem) {
                is DisplayItem.Styling -> {
                    val well = viewPool.dequeueStyleView()
                    well.setFrame(it.frame)
                    well.setCardBackgroundColor(displayItem.backgroundColor.color(colorMode))
                    // Radius and clipping are set in both branches, so a reused pooled view does
                    // not keep an earlier item's rounded corners or clipping.
                    if (!displayItem.cornerRadius.isAlmostZero()) {
                        well.radius = displayItem.cornerRadius.dpToPixels().toFloat()
                        well.clipChildren = true
                        well.clipToOutline = true
                        well.clipToPadding = true
                    } else {
                        well.radius = 0F
                        well.clipChildren = false
                        well.clipToOutline = false
                        well.clipToPadding = false
                    }
                    // Shadow radius, converted from dp to pixels, becomes the elevation; no shadow
                    // means elevation 0.
                    val elevation = displayItem.shadow?.let {
                        it.radius.dpToPixels().toFloat()
                    } ?: 0F
                    well.elevation = elevation
                    parentWell.addView(well)
                    showItems(it.children, well, rootWell, colorMode)
                }

                is DisplayItem.Image -> {
                    val well = viewPool.dequeueImageView()
                    // Cancel token belongs to the pooled image wrapper and gates whether a Picasso
                    // load is started below.
                    val cancelToken = well.cancelToken

                    // Both checks only log leftover state on a reused wrapper; neither changes
                    // what follows.
                    if (well.imageView.drawable != null) {
                        Log.debug("Image in image view is not null")
                    }

                    if (cancelToken.isCancelled) {
                        Log.debug("Image loading has been cancelled for this image")
                    }

                    parentWell.addView(well)
                    well.setFrame(it.frame)
                    well.setCardBackgroundColor(displayItem.backgroundColor.color(colorMode))
                    well.elevation = 0F

                    when (displayItem.mode) {
                        // FIT keeps the whole image visible inside the frame, while FILL scales it
                        // to cover the frame and crops the overflow.
                        ImageNode.Mode.FIT -> well.imageView.scaleType = ImageView.ScaleType.FIT_CENTER
                        ImageNode.Mode.FILL -> well.imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                    }

                    when (displayItem.imageCrop) {
                        // Circle crop uses half the frame width as corner radius; a frame 80 dp
                        // wide gets a radius of 40 dp in pixels.
                        ImageNode.Crop.CIRCLE -> well.radius = (it.frame.width.dpToPixels() / 2.0).toFloat()
                        ImageNode.Crop.NONE -> well.radius = 0F
                    }

                    // Cancelling the token stops any pending Picasso request targeting this image
                    // view.
                    cancelToken.whenCancelled {
                        picasso.success { it.cancelRequest(well.imageView) }
                    }
                    when (val content = displayItem.content) {
                        is DisplayItem.Image.ImageContent.Image -> {
                            // Already-loaded drawables are set directly, with no cache lookup or
                            // network request.
                            well.imageView.setImageDrawable(content.image)
                        }
                        is DisplayItem.Image.ImageContent.URL -> {
                            // A null URL skips only this child; return@forEach acts as a continue,
                            // so sibling items are still built.
                            val url = imageURLMaker.layoutUrl(displayItem, screenScale) ?: return@forEach
                            picassoLruCache.success { lruCache ->
                                val fromLruCache = lruCache[url.toString()]
                                // Cache hits are keyed by the URL string and set synchronously,
                                // avoiding a Picasso request.
                                if (fromLruCache != null) {
                                    well.imageView.setImageBitmap(fromLruCache)
                                } else {
                                    picasso.success {
                                        // A cancelled token prevents the load; the request is
                                        // tagged with the token so it can be grouped with other
                                        // requests carrying that tag.
                                        if (!cancelToken.isCancelled) {
                                            it.load(url.toString())
                                                    .priority(Picasso.Priority.HIGH)
                                                    .tag(cancelToken)
                                                    .into(well.imageView, null)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                is DisplayItem.Rectangle -> {
                    // Solid colours use a plain pooled view, while gradients need the dedicated
                    // gradient view that draws start and end points, type, colours and stops.
                    val well = when (val background = displayItem.background) {
                        is DisplayItem.Rectangle.Background.Color -> {
                            viewPool.dequeueView().apply {
                                setBackgroundColor(background.color.color(colorMode))
                            }
                        }
                        is DisplayItem.Rectangle.Background.Gradient -> {
                            viewPool.dequeueGradientView().apply {
                                val gradient = background.gradient
                                setGradient(
                                    gradient.startPoint,
                                    gradient.endPoint,
                                    gradient.type,
                                    gradient.colors,
                                    gradient.locations,
                                    colorMode
                                )
                            }
                        }
                    }
                    parentWell.addView(well)
                    well.setFrame(it.frame)
                }

                is DisplayItem.Text -> {
                    // Text is drawn by a label inside a pooled wrapper; the wrapper carries the
                    // frame and background, the label the inset text area.
                    val well = viewPool.dequeueLabelWrapper().apply {
                        clipChildren = false
                        clipToOutline = false
                        clipToPadding = false
                    }
                    parentWell.addView(well)
                    well.setFrame(it.frame)

                    // Label frame is in the wrapper's own coordinates, so it starts at zero before
                    // the padding inset is applied.
                    val labelFrame = LayoutRect(0.0, 0.0, it.frame.width, it.frame.height)
                    well.label.apply {
                        setTextColor(displayItem.foregroundColor.color(colorMode))
                        typeface = displayItem.fontDescriptor.typeface
                        // Font size is interpreted in sp, so it follows the user's text scaling
                        // setting.
                        setTextSize(TypedValue.COMPLEX_UNIT_SP, displayItem.fontDescriptor.size.toFloat())
                        // Android applies this as extra spacing plus a multiplier on the font's
                        // line height.
                        setLineSpacing(displayItem.lineSpacing.toFloat(), displayItem.lineHeightMultiplier.toFloat())
                        // Every text layout property is set explicitly, so the result does not
                        // depend on what a reused label held before.
                        letterSpacing = 0F
                        setIncludeFontPadding(true)
                        setMaxLines(Int.MAX_VALUE)
                        // Justification mode exists only from API 26 and fallback line spacing
                        // from API 28, hence the version checks.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            justificationMode = Layout.JUSTIFICATION_MODE_NONE
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            isFallbackLineSpacing = true
                        }
                        hyphenationFrequency = Layout.HYPHENATION_FREQUENCY_NORMAL
                        textDirection = View.TEXT_DIRECTION_FIRST_STRONG_LTR
                        breakStrategy = Layout.BREAK_STRATEGY_HIGH_QUALITY
                        val insetFrame = labelFrame.inset(displayItem.padding)
                        setFrame(insetFrame)
                        text = displayItem.spannableString
                    }
                    well.setFrame(it.frame)
                    well.setBackgroundColor(displayItem.backgroundColor.color(colorMode))
                }

                is DisplayItem.Spacer -> {
                    // We do not create views for spacer, we just leave parent visible in this place
                }
            }
        }
    }

    fun viewDidAppear() {
        feedStylingController.positionedArticles
            .subscribeBy {
                // Each emission replaces the whole layout and triggers a full reload, so frames
                // and views always come from the same snapshot.
                positionedItems = it
                listController.reload()
            }.disposeIn(disposeBag)
    }

    fun viewDidDisappear() {
        // Clearing the bag ends the positionedArticles subscription, so later layouts are no
        // longer applied until the view appears again.
        disposeBag.clear()
    }
}
