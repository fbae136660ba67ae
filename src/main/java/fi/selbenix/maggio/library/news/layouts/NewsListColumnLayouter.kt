/*
 * Subclasses choose the column count, each article's view type and span, the paddings, dividers
 * and margins. This base class turns view types into span sizes and turns feed items into the
 * ordered list of headers, ads and articles. getSpanSizeForViewType gives full-width and unknown
 * types every column and asks the subclass for the rest. createListItems is where the display
 * config's section title switch and the small group titles take effect.
 */
package fi.selbenix.maggio.library.news.layouts

import android.content.Context
import android.graphics.Rect
import android.view.View
import fi.selbenix.common.Helpers
import fi.selbenix.maggio.library.news.ContentWidthProvider
import fi.selbenix.maggio.library.news.NewsArticle
import fi.selbenix.maggio.library.news.NewsItem
import fi.selbenix.maggio.library.news.NewsListAdapter.ListItemType
import fi.selbenix.maggio.library.news.NewsListAdapter.NewsListItem
import fi.selbenix.maggio.library.news.NewsListAdapter.ViewType
import fi.selbenix.maggio.library.news.banner.NewsBannerAd
import fi.selbenix.maggio.library.news.configuration.NewsListDisplayConfiguration
import fi.selbenix.maggio.library.news.styles.NewsListCellLayoutStyle

/**
 * Decides how a news list's cells sit in the grid: each article's view type, the columns each
 * type spans, margins, dividers, and the order of headers and items. View type ints are
 * ViewType ordinals; -1 means no cell.
 */
abstract class NewsListColumnLayouter(
    protected val context: Context,
    protected val widthProvider: ContentWidthProvider,
    protected val displayConfig: NewsListDisplayConfiguration,
) {
    abstract val spanCount: Int

    abstract fun getViewTypeForArticle(article: NewsArticle): ViewType

    /** Columns taken by a cell of a type that is not full width. */
    protected abstract fun spanSizeForArticleViewType(viewType: ViewType): Int

    abstract fun horizontalPaddingDP(): Int

    abstract fun horizontalPaddingForSeparator(viewType: Int): Int

    abstract fun viewTypeNeedsBottomDivider(viewType: Int, viewTypeOfNextItem: Int, viewTypeOfItemAfterNext: Int): Boolean

    abstract fun getCellMargins(view: View, viewType: ViewType, viewTypeOfPreviousItem: Int, viewTypeOfNextItem: Int): Rect

    /** Horizontal padding inside small cells, in pixels. */
    val innerPaddingForSmallItems: Int
        get() = Helpers.convertDpToPixels(context, SMALL_ITEM_INNER_PADDING_DP).toInt()

    /**
     * Converts the subclass's padding from dp to pixels and drops any fraction.
     */
    fun horizontalPadding(): Int = Helpers.convertDpToPixels(context, horizontalPaddingDP().toFloat()).toInt()

    fun getSpanSizeForViewType(viewType: Int): Int {
        // An int that is not a ViewType ordinal, such as -1, takes the full spanCount; with
        // spanCount 3, for example, it spans all three columns.
        val type = ViewType.values().getOrNull(viewType) ?: return spanCount
        return if (isFullWidthCellViewType(type)) spanCount else spanSizeForArticleViewType(type)
    }

    /** Only small cells with their image on top can show the asset pack's placeholder image. */
    fun articleIsSuitableForPlaceholderImage(article: NewsArticle): Boolean =
        article.listLayoutStyleType == NewsListCellLayoutStyle.SMALL && getViewTypeForArticle(article) == ViewType.SMALL_TOP_IMAGE

    /**
     * Only the presence of a list image url counts here.
     */
    protected fun hasImage(article: NewsArticle) = article.listImageUrl != null

    /**
     * The feed title comes first; with section titles on, each titled section starts with its
     * header, and each group of small group items with its group title. Hidden articles are left
     * out.
     */
    fun createListItems(items: List<NewsItem>?, title: String?): List<NewsListItem> {
        val listItems = mutableListOf<NewsListItem>()
        // A null or empty title adds no feed header.
        if (!title.isNullOrEmpty()) listItems.add(NewsListItem(ListItemType.FEED_TITLE_HEADER, title))
        // A null item list gives no sections, which leaves at most the feed title header.
        for (section in createDefaultSectionsFromItems(items.orEmpty())) {
            // An untitled section never gets a header, even when section titles are shown.
            if (displayConfig.showSectionTitles && section.title.isNotEmpty()) {
                listItems.add(NewsListItem(ListItemType.SECTION_HEADER, section.title))
            }
            // Group titles are tracked per section, so a group that continues past a section start
            // gets its header again.
            var previousGroupTitle: String? = null
            for (item in section.items) {
                when {
                    // Ads are always listed, and they do not reset the group title tracking.
                    item is NewsBannerAd -> listItems.add(NewsListItem(ListItemType.AD, item))
                    item is NewsArticle && item.listLayoutStyleType != NewsListCellLayoutStyle.NONE -> {
                        val groupTitle = item.listGroupTitle
                        // For example, group items titled Sports, Sports, Weather get headers
                        // before the first and the third. An article in between that is not a
                        // group item resets the tracking, so a Sports item after it gets a header
                        // again.
                        if (item.listLayoutStyleType == NewsListCellLayoutStyle.SMALL_GROUP_ITEM &&
                            !groupTitle.isNullOrEmpty() && groupTitle != previousGroupTitle) {
                            listItems.add(NewsListItem(ListItemType.SMALL_LIST_ITEMS_HEADER, groupTitle))
                        }
                        // A group item without a title also resets the tracking in effect, since
                        // its null or empty title never equals a real one.
                        previousGroupTitle = if (item.listLayoutStyleType == NewsListCellLayoutStyle.SMALL_GROUP_ITEM) groupTitle else null
                        listItems.add(NewsListItem(ListItemType.ARTICLE, item))
                    }
                }
            }
        }
        return listItems
    }

    companion object {
        /**
         * The inner padding of small cells in dp, which innerPaddingForSmallItems converts to
         * pixels.
         */
        const val SMALL_ITEM_INNER_PADDING_DP = 12f
        const val DEFAULT_HORIZONTAL_PADDING_DP = 16
    }
}
