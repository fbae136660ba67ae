/*
 * Chooses how a news list is laid out. The layout functions decide whether a cell type takes a
 * whole row and whether the screen gets one column or a grid. They also group feed items into
 * sections by the section title of each run of articles. The column choice reads only the display
 * configuration and the device's smallest screen width, so it can be called before any layouter
 * exists.
 */
@file:JvmName("NewsListLayouts")

package fi.selbenix.maggio.library.news.layouts

import android.content.Context
import fi.selbenix.maggio.library.news.NewsArticle
import fi.selbenix.maggio.library.news.NewsItem
import fi.selbenix.maggio.library.news.NewsListAdapter.ViewType
import fi.selbenix.maggio.library.news.configuration.NewsListDisplayConfiguration
import fi.selbenix.maggio.library.news.model.NewsItemSection
import fi.selbenix.maggio.library.news.styles.NewsListColumnsLayoutStyle

// Below this width (dp) an adaptive list uses one column.
private const val ADAPTIVE_SINGLE_COLUMN_MAX_WIDTH_DP = 600

/** Cells of these types take a whole row in every layout. */
fun isFullWidthCellViewType(type: ViewType): Boolean = when (type) {
    ViewType.FEED_TITLE_HEADER, ViewType.SECTION_HEADER, ViewType.SMALL_ITEMS_LIST_HEADER,
    ViewType.VISUAL_GROUP_ROW_BREAKER, ViewType.AD, ViewType.FULL_WIDTH_TEXT,
    ViewType.TOP_IMAGE_OVERLAY, ViewType.RIGHT_IMAGE_OVERLAY -> true
    else -> false
}

/**
 * The JVM name keeps the extension from clashing with the plain two-argument function below, which
 * compiles to the same signature.
 */
@JvmName("shouldUseSingleColumnLayoutFor")
fun Context.shouldUseSingleColumnLayout(displayConfig: NewsListDisplayConfiguration): Boolean =
    when (displayConfig.getListLayoutColumnsStyle()) {
        NewsListColumnsLayoutStyle.SINGLE_COLUMN -> true
        NewsListColumnsLayoutStyle.MULTI_COLUMN -> false
        // smallestScreenWidthDp does not change on rotation. A 411 dp phone gets one column in
        // either orientation, and an 800 dp tablet gets the grid.
        NewsListColumnsLayoutStyle.ADAPTIVE -> resources.configuration.smallestScreenWidthDp < ADAPTIVE_SINGLE_COLUMN_MAX_WIDTH_DP
    }

fun shouldUseSingleColumnLayout(context: Context, displayConfig: NewsListDisplayConfiguration): Boolean =
    context.shouldUseSingleColumnLayout(displayConfig)

/**
 * Splits feed items into sections: each run of items with the same section title is one section,
 * and items without a title make untitled ("") sections.
 */
fun createDefaultSectionsFromItems(items: List<NewsItem>): List<NewsItemSection> {
    // Non-article items join the current section and never change its title. For [ad, A1 "A", A2
    // "A", B1 "B"] this gives "":[ad], "A":[A1, A2] and "B":[B1]. Empty input gives an empty list.
    val sections = mutableListOf<NewsItemSection>()
    var title: String? = null
    var current = mutableListOf<NewsItem>()
    for (item in items) {
        val itemTitle = (item as? NewsArticle)?.sectionTitle.orEmpty()
        // The title starts null. An article's title, even "", differs from null, so leading
        // non-article items always close off as their own untitled section.
        if (current.isNotEmpty() && itemTitle != title && item is NewsArticle) {
            sections.add(NewsItemSection(title.orEmpty(), current))
            current = mutableListOf()
        }
        if (item is NewsArticle) title = itemTitle
        current.add(item)
    }
    if (current.isNotEmpty()) sections.add(NewsItemSection(title.orEmpty(), current))
    return sections
}
