/*
 * Lays out news items into positioned lists by running the size, column and placement calculators
 * in order. After columns are computed, and again after placement, it may derive extra layout
 * modifiers from the layout specification and restart the whole pass from the original item infos
 * with those modifiers added. Each restart check is guarded by containsOmitPlaceholder or
 * containsForceHeight, so a pass that already holds that kind of modifier does not restart for it
 * again.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.appconfig.n3k.LayoutSpecification
import fi.selbenix.maggio.library.news.NewsItem

internal class Driver(
    val columnCalc: ColumnPositionCalculator,
    val log: StylingLog,
    val placementCalculator: PlacementCalculator,
    val screenLayouter: ScreenLayouter,
    val sizeCalculator: SizeCalculator,
) {
    /**
     * Converts the items with the screen layouter, then starts the first pass with no modifiers.
     */
    fun process(items: Array<NewsItem>, layoutSpec: LayoutSpecification): List<List<ListPositionedItem>> =
        process(itemInfos(items, screenLayouter), layoutSpec)

    private fun process(
        itemInfos: List<ItemInfo>,
        layoutSpec: LayoutSpecification,
        layoutModifiers: StylingLayoutModifiers = StylingLayoutModifiers.empty,
    ): List<List<ListPositionedItem>> {
        val sized = sizeCalculator.displayItems(itemInfos, layoutModifiers)
        val columned = columnCalc.position(sized)

        val removeAdjacentPlaceholders = layoutSpec.layoutModifiers.removeAdjacentPlaceholderImages
        // Adjacent placeholder removal runs before placement, because it changes which items are
        // sized and columned.
        if (removeAdjacentPlaceholders != null && !layoutModifiers.containsOmitPlaceholder) {
            val modifiers = makeOmitAdjacentModifiers(removeAdjacentPlaceholders, columned)
            if (modifiers.isNotEmpty())
                return process(itemInfos, layoutSpec, layoutModifiers.adding(modifiers))
        }

        val placed = placementCalculator.position(columned)

        if (!layoutModifiers.containsForceHeight) {
            val carouselModifiers =
                if (layoutSpec.layoutModifiers.forceUniformHeightInCarousel) makeForceHeightModifiers(findCarousels(placed))
                else emptyList()

            // For each uniform-height rule, keeps every placed list whose first article matches
            // the rule's list layout style and, when required, has a collection title; each kept
            // list becomes one group of equal height.
            val indexSets = layoutSpec.layoutModifiers.forceUniformHeight.map { forceUniformHeight ->
                placed.mapNotNull { placedItems ->
                    val placedArticles = placedItems.mapNotNull { it.article }
                    val firstItem = placedArticles.firstOrNull()
                    val article = firstItem?.articleItem?.articleInfo?.article

                    if (
                        article == null ||
                        article.listLayoutStyle != forceUniformHeight.listLayoutStyle ||
                        (forceUniformHeight.requireCollection && article.collectionTitle == null)
                    )
                        return@mapNotNull null

                    placedArticles
                }
            }

            val uniformHeightModifiers = indexSets.flatMap(::makeForceHeightModifiers)
            // Carousel and uniform-height modifiers are joined so that both apply in one restart.
            val modifiers = carouselModifiers + uniformHeightModifiers
            if (modifiers.isNotEmpty())
                return process(itemInfos, layoutSpec, StylingLayoutModifiers(layoutModifiers.modifiers + modifiers))
        }

        return placed
    }
}
