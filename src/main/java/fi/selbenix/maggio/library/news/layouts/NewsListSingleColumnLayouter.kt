/*
 * Maps each article to a view type for a one-column list and sets the side padding and dividers
 * for it. Every cell spans the single column. The companion computes the padding that centres the
 * content on wide screens, capping it at MAX_CONTENT_WIDTH_DP.
 */
package fi.selbenix.maggio.library.news.layouts

import android.content.Context
import android.graphics.Rect
import android.view.View
import fi.selbenix.common.Helpers
import fi.selbenix.maggio.library.news.ContentWidthProvider
import fi.selbenix.maggio.library.news.NewsArticle
import fi.selbenix.maggio.library.news.NewsListAdapter.ViewType
import fi.selbenix.maggio.library.news.configuration.NewsListDisplayConfiguration
import fi.selbenix.maggio.library.news.styles.NewsListCellLayoutStyle

/**
 * One cell a row. On screens wider than MAX_CONTENT_WIDTH_DP the list is centred by side padding.
 */
class NewsListSingleColumnLayouter(
    context: Context,
    widthProvider: ContentWidthProvider,
    displayConfig: NewsListDisplayConfiguration,
) : NewsListColumnLayouter(context, widthProvider, displayConfig) {

    override val spanCount = 1

    override fun getViewTypeForArticle(article: NewsArticle): ViewType = when (article.listLayoutStyleType) {
        // Unlike the grid, a BIG cell here ignores the image position and always uses the top
        // image.
        NewsListCellLayoutStyle.BIG -> if (hasImage(article)) ViewType.TOP_IMAGE else ViewType.BIG_TEXT_ONLY
        // A featured article without an image becomes BIG_TEXT_ONLY here, whereas the grid uses
        // FULL_WIDTH_TEXT.
        NewsListCellLayoutStyle.FEATURED -> if (hasImage(article)) ViewType.TOP_IMAGE_OVERLAY else ViewType.BIG_TEXT_ONLY
        NewsListCellLayoutStyle.SMALL_GROUP_ITEM, NewsListCellLayoutStyle.NONE -> ViewType.SMALL_LIST
        NewsListCellLayoutStyle.FULL_WIDTH_TEXT -> ViewType.FULL_WIDTH_TEXT
        // A TOP image gets the full-width small cell only when the display config allows it.
        // Otherwise it falls back to the left/right cell.
        NewsListCellLayoutStyle.SMALL ->
            if (article.imagePosition == NewsArticle.ImagePosition.TOP && displayConfig.displayFullWidthImagesInSmallItemsSingleColumn) ViewType.SMALL_TOP_IMAGE
            else ViewType.SMALL_LEFT_RIGHT_IMAGE
    }

    override fun spanSizeForArticleViewType(viewType: ViewType) = 1

    override fun horizontalPaddingDP() = DEFAULT_HORIZONTAL_PADDING_DP

    /**
     * Separators are inset by the same padding as the cells.
     */
    override fun horizontalPaddingForSeparator(viewType: Int) = horizontalPadding()

    // Consecutive small cells of the same type are separated by a line.
    override fun viewTypeNeedsBottomDivider(viewType: Int, viewTypeOfNextItem: Int, viewTypeOfItemAfterNext: Int) =
        viewType == viewTypeOfNextItem && (viewType == ViewType.SMALL_LIST.ordinal || viewType == ViewType.SMALL_LEFT_RIGHT_IMAGE.ordinal)

    // Small left/right image cells get side padding; others draw to the list edges.
    override fun getCellMargins(view: View, viewType: ViewType, viewTypeOfPreviousItem: Int, viewTypeOfNextItem: Int): Rect =
        if (viewType == ViewType.SMALL_LEFT_RIGHT_IMAGE || viewType == ViewType.SMALL_LIST) Rect(horizontalPadding(), 0, horizontalPadding(), 0)
        else Rect()

    companion object {
        // For a width of 1000 dp, the padding is (1000 - 700) / 2 = 150 dp on each side. For 500
        // dp the result is negative, and maxOf makes it 0.
        const val MAX_CONTENT_WIDTH_DP = 700

        /** Side padding in dp for a list this many dp wide. */
        fun padding(widthDP: Int): Int = maxOf(0, (widthDP - MAX_CONTENT_WIDTH_DP) / 2)

        fun paddingInPixels(context: Context, widthPixels: Int): Int {
            // Both conversions are cut to whole numbers by toInt, so the padding in pixels can
            // come out slightly below the exact value.
            val widthDP = Helpers.convertPixelsToDp(context, widthPixels.toFloat()).toInt()
            return Helpers.convertDpToPixels(context, padding(widthDP).toFloat()).toInt()
        }
    }
}
