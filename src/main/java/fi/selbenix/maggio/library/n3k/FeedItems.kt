/*
 * Flattens a feed's news items into item infos for layout, and derives the modifiers used in
 * relayout passes. itemInfos walks the items once, numbering articles across the feed and within
 * their group. The modifier builders take items that are already positioned, group them by row or
 * by carousel, and emit placeholder-removal or height-forcing modifiers keyed by article.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.appconfig.n3k.LayoutModifiers
import fi.selbenix.maggio.library.news.NewsArticle
import fi.selbenix.maggio.library.news.NewsItem
import fi.selbenix.maggio.library.news.banner.NewsBannerAd

// The feed side of the driver: turning news items into item infos, and the layout modifiers of
// its relayout passes.

/**
 * An article with children is a collection (a carousel when its list_layout_style is
 * "carousel"), shown as a title followed by the children; consecutive articles with one
 * list_group_title form a small group under a title. Other articles stand alone.
 */
internal fun itemInfos(items: Array<NewsItem>, screenLayouter: ScreenLayouter): List<ItemInfo> {
    val result = mutableListOf<ItemInfo>()
    // An article's column is its index within its group modulo this count; with 2 columns, indexes
    // 0, 1, 2 fall in columns 0, 1, 0.
    val columns = screenLayouter.numberOfColumns
    // Only articles advance this count. Banner ads and titles do not, and a title takes the index
    // of the first article after it.
    var indexInFeed = 0
    // Advances once for every group, standalone articles included, so a standalone article is a
    // group of one.
    var groupIndex = 0

    fun addGroup(articles: List<NewsArticle>, grouping: ArticleGrouping, title: TitleInfo?) {
        title?.let { result += ItemInfo.Title(it) }
        articles.forEachIndexed { index, article ->
            result += ItemInfo.Article(
                ArticleInfo(
                    article = article,
                    groupIndex = groupIndex,
                    groupSize = articles.size,
                    indexInFeed = indexInFeed++,
                    indexInGroup = index,
                    isFirstInGroup = index == 0,
                    isLastInGroup = index == articles.size - 1,
                    grouping = grouping,
                    columnIndex = index % columns,
                )
            )
        }
        groupIndex++
    }

    // The title's ArticleInfo treats the parent article as a single ungrouped entry and takes the
    // current group and feed indexes.
    fun titleInfo(title: String, subtitle: String?, brandImage: String?, type: TitleType, article: NewsArticle) =
        TitleInfo(title, subtitle, brandImage, type, ArticleInfo(article, groupIndex, 1, indexInFeed, 0, true, true, ArticleGrouping.NONE, 0))

    var index = 0
    while (index < items.size) {
        when (val item = items[index]) {
            is NewsBannerAd -> result += ItemInfo.BannerAd(BannerAdInfo(item))
            is NewsArticle -> {
                val children = item.children.orEmpty()
                val groupTitle = item.listGroupTitle
                if (children.isNotEmpty()) {
                    // Any other list_layout_style, null included, gives a plain collection.
                    val type = if (item.listLayoutStyle == "carousel") TitleType.CAROUSEL else TitleType.COLLECTION
                    val grouping = if (type == TitleType.CAROUSEL) ArticleGrouping.INSIDE_CAROUSEL else ArticleGrouping.INSIDE_COLLECTION
                    val title = titleInfo(item.collectionTitle ?: item.title ?: "", item.collectionSubtitle, item.collectionIconAsset, type, item)
                    // The children form their own group, and the parent article appears only
                    // through the title.
                    addGroup(children, grouping, title)
                } else if (groupTitle != null) {
                    // The run starts at the current article, so it holds at least that one. It
                    // stops at the first item that is not a childless article with the same group
                    // title; a banner ad, for instance, ends it.
                    val group = items.drop(index).takeWhile { it is NewsArticle && it.listGroupTitle == groupTitle && it.children.isNullOrEmpty() }
                        .map { it as NewsArticle }
                    addGroup(group, ArticleGrouping.INSIDE_SMALL_GROUP, titleInfo(groupTitle, null, null, TitleType.SMALL_LIST_GROUP, item))
                    // Skips the rest of the run. Together with the index++ below, a run of 3 that
                    // starts at index 5 continues at index 8.
                    index += group.size - 1
                } else {
                    addGroup(listOf(item), ArticleGrouping.NONE, null)
                }
            }
        }
        index++
    }
    return result
}

/**
 * Articles without a list image that share a row with another such article lose their
 * placeholder image.
 */
internal fun makeOmitAdjacentModifiers(
    spec: LayoutModifiers.RemoveAdjacentPlaceholderImages,
    columned: List<ColumnPositionedItem>,
): List<StylingLayoutModifier> =
    columned.groupBy { it.row }.values.flatMap { row ->
        val withoutImage = row.mapNotNull { it.item.article?.articleInfo?.article }.filter { it.listImageUrl == null }
        // A row with only one imageless article keeps its placeholder; in a row of three with two
        // imageless articles, both of those lose theirs.
        if (withoutImage.size < 2) emptyList()
        else withoutImage.map { StylingLayoutModifier.OmitPlaceholder(it.uuid()) }
    }

/**
 * Each group whose articles differ in height gets them all forced to the tallest one.
 */
internal fun makeForceHeightModifiers(groups: List<List<PositionedArticle>>): List<StylingLayoutModifier> =
    groups.flatMap { group ->
        val heights = group.map { it.positionedItem.frame.height }
        // An empty group has no tallest height, so it adds no modifiers.
        val tallest = heights.maxOrNull() ?: return@flatMap emptyList()
        // Groups whose heights are all equal are skipped, and heights are compared as exact
        // Doubles.
        if (heights.all { it == tallest }) emptyList()
        else group.map { StylingLayoutModifier.ForceHeight(it.articleItem.articleId, tallest) }
    }

/**
 * The articles of each row that holds a carousel.
 */
internal fun findCarousels(rows: List<List<ListPositionedItem>>): List<List<PositionedArticle>> =
    rows.map { row -> row.mapNotNull { it.article }.filter { it.articleItem.articleInfo.isInsideCarousel } }
        .filter { it.isNotEmpty() }

/**
 * Every image item in the articles' layouts, depth first.
 */
internal fun List<PositionedArticle>.findImages(): List<DisplayItem.Image> {
    // Each item comes before its children, so the result is in pre-order.
    fun images(item: PositionedItem): List<DisplayItem.Image> =
        listOfNotNull(item.displayItem as? DisplayItem.Image) + item.children.flatMap(::images)
    return flatMap { images(it.positionedItem) }
}
