/*
 * Turns column-assigned items into rows of positioned items. position walks the items in order and
 * calls place on each root, which sizes it and its subtree with frames at 0, 0. It then sets the
 * root's x and y and calls fixArticleOrigins to fill in the origin points the subtree shares.
 * placeStyling recurses through place for every child and evaluates placement expressions through
 * number. It uses a context from makeContext overlaid with the standard functions, the parent's
 * sizes and the ids of earlier siblings.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.appconfig.n3k.ExpressionTreeNode
import fi.selbenix.common.appconfig.n3k.LayoutSpecification
import kotlin.math.max

/**
 * Gives sized items their frames: each item's root at its column on its row, rows stacked top to
 * bottom, and the children of a styling item stacked inside its padding unless their x / y /
 * midY / maxY / firstBaseline expressions place them. Child frames are relative to their parent.
 */
internal class PlacementCalculator(
    val assetAccess: AssetAccess,
    val dateFormatters: DateFormatters,
    val layoutSpec: LayoutSpecification,
    val log: StylingLog,
    val makeContext: () -> EvaluationContext,
    val rounder: (Double) -> Double,
    val scaler: ValueScaler,
    val screenLayouter: ScreenLayouter,
    val typefaceMetrics: TypefaceMetrics,
) {
    /**
     * Built once per calculator; placeStyling copies it with toMutableMap, so names added per item
     * never reach this map.
     */
    private val standardFunctions = makeStandardFunctionsMap()

    /**
     * Returns one list per row, in input order; items whose displayItem is not a Styling are
     * skipped and add nothing.
     */
    fun position(items: List<ColumnPositionedItem>): List<List<ListPositionedItem>> {
        val rows = mutableListOf<MutableList<ListPositionedItem>>()
        var currentRow: Int? = null
        // rowY is where the current row starts; nextRowY tracks the lowest bottom seen so far and
        // becomes the next row's top.
        var rowY = screenLayouter.origin.y
        var nextRowY = rowY
        // Carousel items take no columns; they follow each other along their row.
        var carouselX = 0.0
        for (item in items) {
            val root = item.displayItem as? DisplayItem.Styling ?: continue
            // A new row starts whenever the row number changes, so items must arrive grouped by
            // row; a row number that comes back later opens another list. Example: rows 0, 0, 1
            // give two lists holding two items and one item.
            if (item.row != currentRow || rows.isEmpty()) {
                currentRow = item.row
                rows += mutableListOf<ListPositionedItem>()
                rowY = nextRowY
                // Each row's run of carousel items restarts at column 0's x.
                carouselX = screenLayouter.originX(0)
            }
            // An explicit width wins; otherwise the item gets the width its columns span.
            val width = root.width ?: screenLayouter.availableWidth(item.columnSpan)
            val positioned = place(root, width, MutableLayoutPoint(0.0, 0.0))
            // Carousel items ignore their column and sit after the previous carousel item in the
            // row.
            positioned.frame.x = if (item.isInsideCarousel) carouselX else screenLayouter.originX(item.column)
            positioned.frame.y = rowY
            // Must run after place, because the children's frames are final only once the whole
            // subtree is placed.
            fixArticleOrigins(positioned)
            // Example: an item at x 16 and 200 wide, with separator 8, puts the next carousel item
            // at 224; without columns the separator is 0.
            carouselX = positioned.frame.maxX + (screenLayouter.columns?.separator ?: 0.0)
            // Example: items in one row at y 0 with heights 100 and 150 start the next row at 150.
            nextRowY = max(nextRowY, positioned.frame.maxY)
            rows.last() += listItem(item.item, positioned)
        }
        return rows
    }

    /**
     * Pairs the frame with the item it was sized for; the list item's kind follows the SizedItem's
     * kind.
     */
    private fun listItem(item: SizedItem, positioned: PositionedItem): ListPositionedItem = when (item) {
        is SizedItem.Article -> ListPositionedItem.Article(PositionedArticle(item.item, positioned))
        is SizedItem.Title -> ListPositionedItem.SectionTitle(PositionedSectionTitle(item.item, positioned))
        is SizedItem.BannerAd -> ListPositionedItem.BannerAd(PositionedBannerAd(item.item, positioned))
    }

    /** Returns the item with its size and a frame at 0, 0 for the parent to move. */
    private fun place(item: DisplayItem, availableWidth: Double, parentInArticle: LayoutPoint): PositionedItem {
        // Styling items return early because their size depends on their children.
        val size = when (item) {
            is DisplayItem.Styling -> return placeStyling(item, availableWidth, parentInArticle)
            is DisplayItem.Text -> item.size.grownBy(item.padding)
            is DisplayItem.Image -> item.size
            is DisplayItem.Rectangle -> item.size
            // A spacer takes the full available width and zero height, so it does not move the
            // stacking bottom.
            DisplayItem.Spacer -> Size(availableWidth, 0.0)
        }
        // Leaf items have no children.
        return PositionedItem(LayoutRect(0.0, 0.0, size.width, size.height), parentInArticle, item, emptyList())
    }

    /**
     * Children are placed in order, and each sees only the ids of siblings placed before it.
     */
    private fun placeStyling(item: DisplayItem.Styling, availableWidth: Double, parentInArticle: LayoutPoint): PositionedItem {
        val width = item.width ?: availableWidth
        val padding = item.padding
        // Children are offered the width inside the padding. Example: width 320 and padding 16 on
        // each side leave 288.
        val innerWidth = width - padding.width
        // Siblings are reached by id in the expressions of later children.
        val names = standardFunctions.toMutableMap<String, Any>()
        // Expressions read the parent's size as parent.width and parent.innerWidth.
        names["parent"] = mapOf("width" to width, "innerWidth" to innerWidth)
        // All children share this one point as their parentInArticle; fixArticleOrigins sets it
        // later.
        val childOrigin = MutableLayoutPoint(0.0, 0.0)
        val children = mutableListOf<PositionedItem>()
        // The stacking bottom starts below the top padding.
        var bottom = padding.top
        for (child in item.children) {
            val positioned = place(child, innerWidth, childOrigin)
            // Each child gets a fresh context, overlaid with the names known so far.
            val context = makeContext().withOverlayNamespace(MapNamespace(names))
            val frame = positioned.frame
            // A child with no x expression sits at the left padding.
            frame.x = number(xExpression(child), context) ?: padding.left
            // A child with no vertical expression stacks under the lowest child so far.
            frame.y = childY(child, frame, context) ?: bottom
            // Taking the max means a child placed higher up never pulls later children upward.
            bottom = max(bottom, frame.maxY)
            children += positioned
            // The id is registered only after this child's own expressions have run, so a child
            // cannot refer to itself.
            child.id?.let { names[it] = positioned }
        }
        // minHeight is evaluated after all children, so it sees every child's id.
        val context = makeContext().withOverlayNamespace(MapNamespace(names))
        // Example: top and bottom padding of 10 and stacked children 20 and 30 high give bottom 60
        // and height 70, unless minHeight is larger; an explicit height overrides both.
        val height = item.height ?: max(bottom + padding.bottom, number(item.minHeight, context) ?: 0.0)
        return PositionedItem(LayoutRect(0.0, 0.0, width, height), parentInArticle, item, children)
    }

    /**
     * Spacers have no x expression, so they always sit at the left padding.
     */
    private fun xExpression(item: DisplayItem): ExpressionTreeNode? = when (item) {
        is DisplayItem.Styling -> item.x
        is DisplayItem.Text -> item.x
        is DisplayItem.Image -> item.x
        is DisplayItem.Rectangle -> item.x
        DisplayItem.Spacer -> null
    }

    /**
     * Tries y, then midY, then maxY for styling items, then firstBaseline for text, and returns
     * the first that evaluates to a number; null keeps the stacked default.
     */
    private fun childY(item: DisplayItem, frame: LayoutRect, context: EvaluationContext): Double? {
        val (y, midY) = when (item) {
            is DisplayItem.Styling -> Pair(item.y, null)
            is DisplayItem.Text -> Pair(item.y, item.midY)
            is DisplayItem.Image -> Pair(item.y, item.midY)
            is DisplayItem.Rectangle -> Pair(item.y, item.midY)
            DisplayItem.Spacer -> Pair(null, null)
        }
        number(y, context)?.let { return it }
        // Example: midY 50 on a frame 20 high gives y 40.
        number(midY, context)?.let { return it - frame.height / 2 }
        if (item is DisplayItem.Styling) number(item.maxY, context)?.let { return it - frame.height }
        // Sets y so that the text's first baseline, which lies below its top padding, falls on the
        // given value.
        if (item is DisplayItem.Text) number(item.firstBaseline, context)?.let { return it - item.padding.top - item.textFirstBaseline }
        return null
    }

    /** A failing expression is logged and leaves the default position. */
    private fun number(expression: ExpressionTreeNode?, context: EvaluationContext): Double? {
        // A missing expression keeps the default position and logs nothing.
        expression ?: return null
        return try {
            // Results pass through rounder, so frames land on its grid.
            evaluate(expression, context)?.forceAsDouble()?.let(rounder)
        } catch (error: Exception) {
            log.warn("Error evaluating placement expression", error, mapOf("expression" to expression))
            null
        }
    }

    /** Children share one origin point, set here once the parent's own position is known. */
    private fun fixArticleOrigins(item: PositionedItem) {
        // Works depth first; each child's children get the child's origin in the article plus the
        // child's own offset. Example: a child at 10, 20 inside a parent whose origin is 0, 0
        // gives its children the origin 10, 20.
        for (child in item.children) {
            (child.children.firstOrNull()?.parentInArticle as? MutableLayoutPoint)?.let {
                // Setting the first grandchild's point sets it for all of that child's children,
                // because they share the point.
                it.x = child.parentInArticle.x + child.frame.x
                it.y = child.parentInArticle.y + child.frame.y
            }
            fixArticleOrigins(child)
        }
    }
}
