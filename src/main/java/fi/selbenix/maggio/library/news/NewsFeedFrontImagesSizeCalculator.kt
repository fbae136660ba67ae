/*
 * Works out the size to request for an article's front image, based on how the tab shows its news
 * list. The tab configuration picks one of three layouts. The embedded and latest-issues layouts
 * get a fixed 150-unit-wide 4:3 size. The full-page layout asks a single- or multi-column layouter
 * which view type the article gets, then derives a 1.78-ratio size from the passed display
 * dimension and that view type. With retina set, the display size comes from
 * ImageLoading.displaySize and fixed sizes and paddings are scaled by the display density;
 * otherwise displaySizeDP is used and nothing is scaled.
 */
package fi.selbenix.maggio.library.news

import android.content.Context
import android.content.res.Configuration
import android.util.TypedValue

import com.ctinsider.newsapp.R

import fi.selbenix.common.IntSize
import fi.selbenix.maggio.library.model.TabConfiguration
import fi.selbenix.maggio.library.news.configuration.NewsListDisplayConfiguration
import fi.selbenix.maggio.library.news.layouts.NewsListMultiColumnLayouter
import fi.selbenix.maggio.library.news.layouts.NewsListSingleColumnLayouter
import fi.selbenix.maggio.library.news.layouts.shouldUseSingleColumnLayout
import fi.selbenix.maggio.library.ui.ImageLoading

class NewsFeedFrontImagesSizeCalculator(
    private val context: Context,
    private val tabConfiguration: TabConfiguration,
) {

    /**
     * Layout families that decide which size rule applies; layoutType chooses one from which
     * fields of the tab configuration are set.
     */
    internal enum class LayoutType {
        LATEST_ISSUES_PAGE,
        EMBEDDED,
        FULL_PAGE,
    }

    fun currentSizeForFrontImage(
        article: NewsArticle,
        retina: Boolean,
    ): IntSize {
        // The retina flag picks the display measurement here and later decides whether the display
        // density is applied.
        val displaySize = if (retina) ImageLoading.displaySize(context) else ImageLoading.displaySizeDP(context)
        // Only one dimension is passed on: the width in portrait and the height in any other
        // orientation.
        return sizeForScreenWidth(
            article,
            if (context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                displaySize.width
            } else {
                displaySize.height
            },
            retina,
        )
    }

    fun maxSizeForFrontImage(
        article: NewsArticle,
        retina: Boolean,
    ): IntSize {
        val displaySize = if (retina) ImageLoading.displaySize(context) else ImageLoading.displaySizeDP(context)
        // Uses the larger display dimension so the size fits either orientation; a 1080x2340
        // display passes 2340.
        return sizeForScreenWidth(article, Math.max(displaySize.width, displaySize.height), retina)
    }

    /**
     * mainProductTags is checked first, so it wins even when newsFeedConfig is set. FULL_PAGE
     * needs newsFeedConfig with neither productTags nor productTag, and every other combination
     * falls to EMBEDDED.
     */
    private fun layoutType(): LayoutType =
        if (tabConfiguration.mainProductTags != null) {
            LayoutType.LATEST_ISSUES_PAGE
        } else if (tabConfiguration.newsFeedConfig != null && tabConfiguration.productTags == null && tabConfiguration.productTag == null) {
            LayoutType.FULL_PAGE
        } else {
            LayoutType.EMBEDDED
        }

    private fun sizeForEmbeddedLayout(screenPixelDensity: Float? = null): IntSize {
        // The width is 150 units and the height is three quarters of it. With density 2.625 this
        // gives 393x294, since 150 * 2.625 = 393.75 is truncated.
        val maxWidth = if (screenPixelDensity == null) 150 else (150 * screenPixelDensity).toInt()
        return IntSize(width = maxWidth, height = (maxWidth * 0.75f).toInt())
    }

    private fun sizeForFullPageLayout(
        article: NewsArticle,
        screenWidthDP: Int,
        screenPixelDensity: Float? = null,
    ): IntSize {
        // The !! relies on layoutType returning FULL_PAGE only when newsFeedConfig is non-null. A
        // missing list display configuration makes checkNotNull throw IllegalStateException.
        val newsListDisplayConfiguration = tabConfiguration.newsFeedConfig!!.listConfiguration?.listDisplayConfig
        checkNotNull(newsListDisplayConfiguration) { "no news list configuration" }

        return if (shouldUseSingleColumnLayout(context, newsListDisplayConfiguration)) {
            sizeForSingleColumnFullPageLayout(article, screenWidthDP, newsListDisplayConfiguration, screenPixelDensity)
        } else {
            sizeForMultiColumnFullPageLayout(article, screenWidthDP, newsListDisplayConfiguration, screenPixelDensity)
        }
    }

    /**
     * Same rule as the embedded layout; without a density the result is 150x112.
     */
    private fun sizeForLatestIssuePageLayout(screenPixelDensity: Float? = null): IntSize {
        val maxWidth = if (screenPixelDensity == null) 150 else (150 * screenPixelDensity).toInt()
        return IntSize(width = maxWidth, height = (maxWidth * 0.75f).toInt())
    }

    private fun sizeForMultiColumnFullPageLayout(
        article: NewsArticle,
        screenWidthDP: Int,
        newsListDisplayConfiguration: NewsListDisplayConfiguration,
        screenPixelDensity: Float? = null,
    ): IntSize {
        // When a density is given the passed width is in pixels, so dividing converts it back to
        // density-independent units for the layouter; for example, 1080 / 3.0 = 360.
        val contentWidth = screenWidthDP / (screenPixelDensity ?: 1f)

        val layouter = NewsListMultiColumnLayouter(
            context,
            ContentWidthProvider { contentWidth.toInt() },
            newsListDisplayConfiguration,
        )

        // The layouter is built fresh on each call, and the view type it returns selects the size
        // rule below.
        val viewType = layouter.getViewTypeForArticle(article)

        // Each span gets an equal share of the width, and the image covers as many spans as its
        // view type takes. With 1080 wide, 6 spans and a span size of 3, the width is 540.
        val groupWidth = screenWidthDP / layouter.spanCount.toFloat()
        val width = groupWidth * layouter.getSpanSizeForViewType(viewType.ordinal)
        // Every rule below keeps a 1.78 width-to-height ratio.
        val imageAspectRatio = 1.78

        // View types without a rule here get 0x0.
        return when (viewType) {
            // Full span width: 540 gives 540x303.
            NewsListAdapter.ViewType.TOP_IMAGE -> {
                IntSize(
                    width = width.toInt(),
                    height = (width / imageAspectRatio).toInt(),
                )
            }

            // Half the span width: 540 gives 270x151.
            NewsListAdapter.ViewType.SMALL_TOP_IMAGE -> {
                IntSize(
                    width = (width / 2).toInt(),
                    height = (width / 2 / imageAspectRatio).toInt(),
                )
            }

            // One eighth of the span width: 540 gives 67x37.
            NewsListAdapter.ViewType.SMALL_LEFT_RIGHT_IMAGE -> {
                IntSize(
                    width = ((width / 2) * 0.5f * 0.5f).toInt(),
                    height = (((width / 2) * 0.5f * 0.5f) / imageAspectRatio).toInt(),
                )
            }

            NewsListAdapter.ViewType.TOP_IMAGE_REDUCED_WIDTH -> {
                // The padding is scaled by density and truncated, then doubled for both sides.
                // With padding 16, density 3 and width 540, the image is 444x249.
                val reducedWidth = width - (layouter.horizontalPaddingDP() * (screenPixelDensity ?: 1f)).toInt() * 2
                IntSize(
                    width = reducedWidth.toInt(),
                    height = (reducedWidth / imageAspectRatio).toInt(),
                )
            }

            NewsListAdapter.ViewType.RIGHT_IMAGE_OVERLAY -> {
                val typedValue = TypedValue()
                // Sized from the whole passed width times a float read from a dimension resource,
                // not from the span width; a factor of 0.4 on 1080 gives 432x242.
                context.resources.getValue(R.dimen.m_list_news_right_image_overlay_width_float, typedValue, true)
                IntSize(
                    width = (screenWidthDP * typedValue.float).toInt(),
                    height = ((screenWidthDP * typedValue.float) / imageAspectRatio).toInt(),
                )
            }
            // Both sides are truncated before integer division by two, so 541.5 wide gives 270
            // wide and 304 / 2 = 152 high.
            NewsListAdapter.ViewType.BIG_RIGHT_HALF_IMAGE -> {
                IntSize(
                    width = width.toInt() / 2,
                    height = (width / imageAspectRatio).toInt() / 2,
                )
            }
            else -> IntSize(
                width = 0,
                height = 0,
            )
        }
    }

    /**
     * Both public methods come through here. The width is in pixels for retina and in
     * density-independent units otherwise.
     */
    private fun sizeForScreenWidth(
        article: NewsArticle,
        screenWidthDP: Int,
        retina: Boolean,
    ): IntSize {
        // A null density keeps every size in the unit of the passed width and leaves fixed sizes
        // unscaled.
        val screenPixelDensity = if (retina) context.resources.displayMetrics.density else null
        return when (layoutType()) {
            LayoutType.LATEST_ISSUES_PAGE -> sizeForLatestIssuePageLayout(screenPixelDensity)
            LayoutType.EMBEDDED -> sizeForEmbeddedLayout(screenPixelDensity)
            LayoutType.FULL_PAGE -> sizeForFullPageLayout(article, screenWidthDP, screenPixelDensity)
        }
    }

    private fun sizeForSingleColumnFullPageLayout(
        article: NewsArticle,
        screenWidthDP: Int,
        newsListDisplayConfiguration: NewsListDisplayConfiguration,
        screenPixelDensity: Float? = null,
    ): IntSize {
        // The padding is computed from the width in density-independent units, then doubled for
        // both sides and scaled back to the passed unit.
        val contentWidthDP = screenWidthDP / (screenPixelDensity ?: 1f)
        val padding = NewsListSingleColumnLayouter.padding(contentWidthDP.toInt()) * 2 * (screenPixelDensity ?: 1f)
        // For example, 1080 wide with density 3 and padding 16 gives 1080 - 96 = 984, so
        // full-width images are 984x552.
        val frontImageSizeForScreenWidth = screenWidthDP - padding.toInt()

        val layouter = NewsListSingleColumnLayouter(
            context,
            ContentWidthProvider { contentWidthDP.toInt() },
            newsListDisplayConfiguration,
        )
        val viewType = layouter.getViewTypeForArticle(article)

        val imageAspectRatio = 1.78

        // View types not listed get 0x0.
        return when (viewType) {
            NewsListAdapter.ViewType.TOP_IMAGE,
            NewsListAdapter.ViewType.SMALL_TOP_IMAGE,
            NewsListAdapter.ViewType.TOP_IMAGE_OVERLAY,
            ->
                IntSize(
                    width = frontImageSizeForScreenWidth,
                    height = (frontImageSizeForScreenWidth / imageAspectRatio).toInt(),
                )

            NewsListAdapter.ViewType.SMALL_LEFT_RIGHT_IMAGE -> {
                // Small side images take a quarter of the padded width: 984 gives 246x138.
                val smallImageWidth = (frontImageSizeForScreenWidth * 0.25).toInt()
                IntSize(
                    width = smallImageWidth,
                    height = (smallImageWidth / imageAspectRatio).toInt(),
                )
            }

            else -> IntSize(
                width = 0,
                height = 0,
            )
        }
    }
}
