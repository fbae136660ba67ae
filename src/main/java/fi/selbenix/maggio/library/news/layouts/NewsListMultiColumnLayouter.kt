/*
 * Maps each article to a cell view type and a column span for the four-column grid. It also
 * supplies the padding, divider and margin rules for that grid. A cell's span and its margins both
 * follow from the view type chosen here, so a new view type has to be handled in each of these
 * methods.
 */
package fi.selbenix.maggio.library.news.layouts

import android.content.Context
import android.graphics.Rect
import android.view.View
import fi.selbenix.maggio.library.news.ContentWidthProvider
import fi.selbenix.maggio.library.news.NewsArticle
import fi.selbenix.maggio.library.news.NewsListAdapter.ViewType
import fi.selbenix.maggio.library.news.configuration.NewsListDisplayConfiguration
import fi.selbenix.maggio.library.news.styles.NewsListCellLayoutStyle

/**
 * A four-column grid: big and small cells take half a row, featured and full-width text cells a
 * whole row, and small group items a quarter.
 */
class NewsListMultiColumnLayouter(
    context: Context,
    widthProvider: ContentWidthProvider,
    displayConfig: NewsListDisplayConfiguration,
) : NewsListColumnLayouter(context, widthProvider, displayConfig) {

    override val spanCount = 4

    override fun getViewTypeForArticle(article: NewsArticle): ViewType = when (article.listLayoutStyleType) {
        // An article without an image is text only. An image on the right gets the half-image
        // cell, and one on the left gets the reduced-width top image. Any other position falls to
        // TOP_IMAGE.
        NewsListCellLayoutStyle.BIG -> if (!hasImage(article)) ViewType.BIG_TEXT_ONLY
            else if (article.imagePosition == NewsArticle.ImagePosition.RIGHT) ViewType.BIG_RIGHT_HALF_IMAGE
            else if (article.imagePosition == NewsArticle.ImagePosition.LEFT) ViewType.TOP_IMAGE_REDUCED_WIDTH
            else ViewType.TOP_IMAGE
        // Featured articles go to full-width types, either the image overlay or full-width text.
        NewsListCellLayoutStyle.FEATURED -> if (hasImage(article)) ViewType.RIGHT_IMAGE_OVERLAY else ViewType.FULL_WIDTH_TEXT
        NewsListCellLayoutStyle.SMALL_GROUP_ITEM, NewsListCellLayoutStyle.NONE -> ViewType.SMALL_LIST
        NewsListCellLayoutStyle.FULL_WIDTH_TEXT -> ViewType.FULL_WIDTH_TEXT
        // Only a TOP image position gives the top-image cell. Every other position, including
        // none, gives the left/right cell.
        NewsListCellLayoutStyle.SMALL ->
            if (article.imagePosition == NewsArticle.ImagePosition.TOP) ViewType.SMALL_TOP_IMAGE else ViewType.SMALL_LEFT_RIGHT_IMAGE
    }

    /**
     * SMALL_LIST takes one of four columns, so four group items share a row. Every other type
     * returns two, so two cells share a row.
     */
    override fun spanSizeForArticleViewType(viewType: ViewType) = if (viewType == ViewType.SMALL_LIST) 1 else 2

    // Narrow grids keep less padding so that four columns still fit.
    override fun horizontalPaddingDP() = if (widthProvider.contentWidthDP() < 600) DEFAULT_HORIZONTAL_PADDING_DP / 2 else DEFAULT_HORIZONTAL_PADDING_DP

    /**
     * Separators use the same inset for every view type.
     */
    override fun horizontalPaddingForSeparator(viewType: Int) = horizontalPadding()

    // In the grid the cell below is two cells on, one row down.
    override fun viewTypeNeedsBottomDivider(viewType: Int, viewTypeOfNextItem: Int, viewTypeOfItemAfterNext: Int) =
        (viewType == ViewType.SMALL_LIST.ordinal || viewType == ViewType.SMALL_LEFT_RIGHT_IMAGE.ordinal) &&
            viewType == viewTypeOfNextItem && viewType == viewTypeOfItemAfterNext

    // Cells that share a row keep half the padding on each side, so neighbours are one padding apart.
    override fun getCellMargins(view: View, viewType: ViewType, viewTypeOfPreviousItem: Int, viewTypeOfNextItem: Int): Rect {
        // Full-width cells get no side margins.
        if (isFullWidthCellViewType(viewType)) return Rect()
        // With a padding of 16, each cell gets 8 on each side, so two neighbouring cells sit 16
        // apart.
        val half = horizontalPadding() / 2
        return Rect(half, 0, half, 0)
    }
}
