/*
 * Turns a list of feed items into sized display items. For each item it picks a layout, works out
 * a column span and width, then walks the layout's node tree into DisplayItem values. displayItems
 * is the entry point: it asks the layout selector for a layout per item, and the private
 * displayItem then builds a SplitNamespace over the shared constant namespace with a per-item
 * "self" map and starts the recursive walk through stylingItem. Each node kind has a wrapper that
 * pushes log context, calls a throwing variant and turns exceptions into a logged warning and
 * null; the throwing variant runs inside inContextWithNamespace, which reuses pooled evaluation
 * contexts. The names each sized item leaves behind are passed to later items as "previous", so
 * items must be sized in order, and text and styling nodes are measured by separate callable
 * classes that call back here for colours, padding, evaluation and date formatting.
 */
package fi.selbenix.maggio.library.n3k

import android.annotation.SuppressLint
import com.ctinsider.newsapp.R
import fi.selbenix.ads.interfaces.Clock
import fi.selbenix.common.appconfig.n3k.Color
import fi.selbenix.common.appconfig.n3k.ColorVariants
import fi.selbenix.common.appconfig.n3k.ContainerContentNode
import fi.selbenix.common.appconfig.n3k.ElementPadding
import fi.selbenix.common.appconfig.n3k.ExpressionTreeNode
import fi.selbenix.common.appconfig.n3k.ForEachNode
import fi.selbenix.common.appconfig.n3k.FragmentNode
import fi.selbenix.common.appconfig.n3k.ImageNode
import fi.selbenix.common.appconfig.n3k.ItemLayout
import fi.selbenix.common.appconfig.n3k.LayoutNode
import fi.selbenix.common.appconfig.n3k.LayoutSpecification
import fi.selbenix.common.appconfig.n3k.ParsedGradient
import fi.selbenix.common.appconfig.n3k.ParsedPadding
import fi.selbenix.common.appconfig.n3k.RectangleNode
import fi.selbenix.common.appconfig.n3k.StylingContentNode
import fi.selbenix.common.appconfig.n3k.TextNode
import fi.selbenix.editions.internal.util.LocaleContextHolder
import fi.selbenix.maggio.library.news.NewsArticle
import fi.selbenix.maggio.library.news.NewsArticleDateFormatting
import java.text.NumberFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import kotlin.math.roundToInt

/**
 * Holds every collaborator the sizing walk needs and is normally built through make in the
 * companion. The context pool and the namespaces written during sizing are plain mutable state
 * with no locking, so all calls on one instance share them.
 */
internal class SizeCalculator constructor(
    val articleDateFormatter: NewsArticleDateFormatting,
    val assetAccess: AssetAccess,
    val clock: Clock,
    val dateFormatters: DateFormatters,
    val fonts: Fonts,
    val layoutSelector: LayoutSelector,
    val layoutSpec: LayoutSpecification,
    val log: StylingLog,
    val rounder: (d: Double) -> Double,
    val scaler: ValueScaler,
    val screenLayouter: ScreenLayouter,
    val typefaceMetrics: TypefaceMetrics,
    val viewInfo: ViewInfo,
    val constantNamespace: EvaluationNamespace,
) {

    /**
     * Pool of evaluation contexts for inContextWithNamespace. A context is removed while its block
     * runs and added back afterwards, so nested calls each get a different context or a newly made
     * one.
     */
    private var evaluationContexts: MutableList<MutableNamespaceContext> = mutableListOf()
    /**
     * Formats Long source values of text nodes in the current locale, e.g. 1234567 becomes
     * "1,234,567" in an English locale; maximumFractionDigits of 0 means no decimals are ever
     * shown.
     */
    internal val numberFormatter: NumberFormat = NumberFormat.getInstance(
        LocaleContextHolder.INSTANCE.localeContext.locale
    ).apply {
        maximumFractionDigits = 0
        isGroupingUsed = true
    }

    /**
     * Pairs a sized item with the local names its namespace held after sizing; displayItems keeps
     * those names so later items can read them through "previous".
     */
    data class SizingResult(val item: SizedItem, val names: Map<String, Any>)

    /**
     * Works in two passes: first each item gets a layout or is dropped, then the remaining items
     * are sized in input order. Ignore results are dropped silently and NotFound results with a
     * warning. An item whose sizing returns null is dropped too and adds nothing to the previous
     * list, so the result can be shorter than the input.
     */
    fun displayItems(itemInfos: List<ItemInfo>, layoutModifiers: StylingLayoutModifiers = StylingLayoutModifiers.empty): List<SizedItem> {
        val itemsAndLayouts = itemInfos.mapNotNull { info ->
            when (val selectedLayout = layoutSelector.layout(info, constantNamespace)) {
                is SelectedLayout.Layout -> Pair(info, selectedLayout.itemLayout)
                is SelectedLayout.Ignore -> null
                is SelectedLayout.NotFound -> {
                    // The warning carries identifying fields per item kind, with placeholders when
                    // an article lacks a title or id, so the missing layout can be traced to a
                    // specific entry.
                    if (info is ItemInfo.Article) {
                        val title = info.info.article.title ?: "(no title)"
                        val guid = info.info.article.id ?: "(no id)"
                        log.warn("Couldn't find layout for article", null, mapOf("title" to title, "guid" to guid))
                    } else if (info is ItemInfo.Title) {
                        val title = info.info.title
                        log.warn("Couldn't find layout for title", null, mapOf("title" to title))
                    } else if (info is ItemInfo.BannerAd) {
                        val id = info.info.bannerAd.id
                        log.warn("Couldn't find layout for banner ad", null, mapOf("id" to id))
                    }

                    null
                }
            }
        }

        /**
         * Grows as items are sized, so each item sees the names of all successfully sized items
         * before it, oldest first.
         */
        val previousItems = mutableListOf<Map<String, Any>>()
        return itemsAndLayouts.mapNotNull { pair ->
            val item = displayItem(layoutModifiers, pair.first, pair.second, previousItems)
            if (item != null) {
                val info = pair.first as? ItemInfo.Article
                // For articles the article object is added under "article" next to the local
                // names, so a later layout can read it from its previous entries; titles and ads
                // contribute only their names.
                previousItems.add(info?.let { item.names + mapOf("article" to info.info.article) } ?: item.names)
                item.item
            } else {
                null
            }
        }
    }

    /**
     * Builds the per-item namespace, evaluates the column span and sizes the layout's root content
     * at the width that span allows. Returns null when the span can't be evaluated or the root
     * node yields no item. What "self" exposes differs per kind: articles get the article wrapper
     * and its info, titles the title info, banner ads only root and previous.
     */
    private fun displayItem(
        layoutModifiers: StylingLayoutModifiers,
        itemInfo: ItemInfo,
        layout: ItemLayout,
        previous: List<Map<String, Any>>,
    ): SizingResult? {
        return when (itemInfo) {
            is ItemInfo.Article -> {
                // The log context is pushed for the whole article and popped in finally, so
                // warnings from nested nodes carry the title and guid even when sizing throws.
                log.addContext(
                    mapOf(
                        "title" to (itemInfo.info.article.title ?: "(no title)"),
                        "guid" to (itemInfo.info.article.id ?: "(no id)"),
                    ),
                )
                try {
                    val splitNamespace = SplitNamespace(
                        constantNamespace,
                        mapOf(
                            "self" to mapOf(
                                "article" to EvaluationNamespaceArticleWrapper(itemInfo.info.article),
                                "articleInfo" to itemInfo.info,
                                "root" to screenLayouter,
                                "assetPackImages" to EvaluationNamespaceAssetImageLoader(assetAccess, scaler),
                                "previous" to EvaluationNamespaceCollectionWrapper(previous),
                            ),
                        ),
                    )
                    // Returning early from inside the try still runs the finally block, so the log
                    // context is popped on this path as well.
                    val columnSpan = layoutColumnSpan(layout, splitNamespace) ?: return null
                    val width = screenLayouter.availableWidth(columnSpan)
                    // The span's width goes in as the minimum width while the exact width stays
                    // null; throwingStylingItem then uses the minimum as the available width. Only
                    // articles take a forced height, looked up in the layout modifiers by the
                    // article's uuid.
                    stylingItem(
                        layout.content,
                        itemInfo = itemInfo,
                        expectedWidth = null,
                        expectedMinimumWidth = width,
                        expectedHeight = layoutModifiers.forcedHeight(itemInfo.info.article.uuid()),
                        columnSpan = columnSpan,
                        layoutModifiers = layoutModifiers,
                        namespace = splitNamespace,
                    )?.let { result ->
                        val item = SizedItem.Article(ArticleItem(itemInfo.info, displayItem = result))
                        // Captures the names the layout wrote into this item's namespace so they
                        // can become part of later items' previous list.
                        SizingResult(item, splitNamespace.allLocalValues)
                    }
                } finally {
                    log.popContext()
                }
            }
            is ItemInfo.Title -> {
                // Same flow as for articles, with the title and its type as log context and no
                // forced height.
                log.addContext(
                    mapOf(
                        "title" to itemInfo.info.title,
                        "type" to itemInfo.info.type,
                    ),
                )
                try {
                    val splitNamespace = SplitNamespace(
                        constantNamespace,
                        mapOf(
                            "self" to mapOf(
                                "titleInfo" to itemInfo.info,
                                "root" to screenLayouter,
                                "assetPackImages" to EvaluationNamespaceAssetImageLoader(assetAccess, scaler),
                                "previous" to previous,
                            ),
                        ),
                    )
                    val columnSpan = layoutColumnSpan(
                        layout = layout,
                        namespace = splitNamespace,
                    ) ?: return null
                    val width = screenLayouter.availableWidth(columnSpan)
                    stylingItem(
                        node = layout.content,
                        itemInfo = itemInfo,
                        expectedWidth = null,
                        expectedHeight = null,
                        expectedMinimumWidth = width,
                        columnSpan = columnSpan,
                        layoutModifiers = layoutModifiers,
                        namespace = splitNamespace,
                    )?.let { result ->
                        val item = SizedItem.Title(TitleItem(itemInfo.info, displayItem = result))
                        SizingResult(item, splitNamespace.allLocalValues)
                    }
                } finally {
                    log.popContext()
                }
            }
            is ItemInfo.BannerAd -> {
                // Banner ads push no log context of their own, so their warnings carry only the
                // context already on the log.
                val splitNamespace = SplitNamespace(
                    constantNamespace,
                    mapOf(
                        "self" to mapOf(
                            "root" to screenLayouter,
                            "previous" to previous,
                        ),
                    ),
                )
                val columnSpan = layoutColumnSpan(
                    layout = layout,
                    namespace = splitNamespace,
                ) ?: return null
                val width = screenLayouter.availableWidth(columnSpan)
                stylingItem(
                    node = layout.content,
                    itemInfo = itemInfo,
                    expectedWidth = null,
                    expectedHeight = null,
                    expectedMinimumWidth = width,
                    columnSpan = columnSpan,
                    layoutModifiers = layoutModifiers,
                    namespace = splitNamespace,
                )?.let { result ->
                    val item = SizedItem.BannerAd(BannerAdItem(itemInfo.info, displayItem = result))
                    SizingResult(item, splitNamespace.allLocalValues)
                }
            }
        }
    }

    //region Private / Internal
    private fun containerItem(
        node: ContainerContentNode,
        itemInfo: ItemInfo,
        expectedWidth: Double?,
        expectedMinimumWidth: Double,
        columnSpan: Int,
        layoutModifiers: StylingLayoutModifiers,
        namespace: SplitNamespace,
    ): List<DisplayItem> {
        // Sizes each child with the same widths, span and namespace and flattens the results. A
        // child that yields nothing simply drops out, and a nested container splices its children
        // in place.
        return node.content.flatMap { child ->
            displayItem(child, itemInfo, expectedWidth, expectedMinimumWidth, columnSpan, layoutModifiers, namespace)
        }
    }

    /**
     * Converts a parsed gradient into display form. Each colour stop is evaluated in the namespace
     * and passed through color. A null evaluation or an unconvertible value throws
     * InvalidColorException instead of being skipped, so colours and locations always keep the
     * same length and order.
     */
    internal fun displayGradient(gradient: ParsedGradient, namespace: SplitNamespace): DisplayGradient {
        return DisplayGradient(
            startPoint = LayoutPoint.fromGradientPoint(gradient.startPoint),
            endPoint = LayoutPoint.fromGradientPoint(gradient.endPoint),
            type = DisplayGradientType.fromGradientKind(gradient.kind),
            colors = gradient.colors.map {
                val evaluatedColor = namespace.value(it.color) ?: throw InvalidColorException(it)
                color(evaluatedColor) ?: throw InvalidColorException(evaluatedColor)
            },
            locations = gradient.colors.map { it.position },
        )
    }

    /**
     * Accepts the colour forms that evaluation can produce. An existing DisplayColorVariants is
     * returned as is, an Int is used for both variants, a Color is turned into one Int used for
     * both, and ColorVariants goes through specColors. Anything else is logged and gives null;
     * displayGradient then throws, while SizeCalculatorTextItem falls back to a clear background.
     */
    internal fun color(color: Any): DisplayColorVariants? {
        return when (color) {
            is DisplayColorVariants -> {
                color
            }
            is Int -> {
                DisplayColorVariants(color, color)
            }
            is ColorVariants -> {
                DisplayColorVariants.specColors(color)
            }
            is Color -> {
                DisplayColorVariants(color.asColorInt, color.asColorInt)
            }
            else -> {
                log.warn("Can't convert a value to a color", null, mapOf("value" to color))
                null
            }
        }
    }

    /**
     * Dispatches one layout node to its sizing method and returns a list, so containers can splice
     * several children and failing nodes can vanish. Text, ForEach and Rectangle nodes get the
     * minimum width as their width. Styling, fragment and image nodes get both widths and choose
     * between them later. A Spacer always yields exactly one Spacer item.
     */
    internal fun displayItem(
        node: LayoutNode,
        itemInfo: ItemInfo,
        expectedWidth: Double?,
        expectedMinimumWidth: Double,
        columnSpan: Int,
        layoutModifiers: StylingLayoutModifiers,
        namespace: SplitNamespace,
    ): List<DisplayItem> {
        return when (node) {
            is LayoutNode.StylingContent -> {
                // a node that fails to produce an item yields an empty list
                val item = stylingItem(
                    node = node.node,
                    itemInfo = itemInfo,
                    expectedHeight = null,
                    expectedWidth = expectedWidth,
                    expectedMinimumWidth = expectedMinimumWidth,
                    columnSpan = columnSpan,
                    layoutModifiers = layoutModifiers,
                    namespace = namespace,
                )
                listOfNotNull(item)
            }

            is LayoutNode.ContainerContent -> {
                containerItem(
                    node = node.node,
                    itemInfo = itemInfo,
                    expectedWidth = expectedWidth,
                    expectedMinimumWidth = expectedMinimumWidth,
                    columnSpan = columnSpan,
                    layoutModifiers,
                    namespace = namespace,
                )
            }

            is LayoutNode.Text -> {
                val item = textItem(
                    node = node.node,
                    expectedWidth = expectedMinimumWidth,
                    namespace = namespace,
                )
                listOfNotNull(item)
            }

            is LayoutNode.ForEach -> {
                val item = forEachItem(
                    node = node.node,
                    itemInfo = itemInfo,
                    expectedWidth = expectedMinimumWidth,
                    columnSpan = columnSpan,
                    layoutModifiers,
                    namespace = namespace,
                )
                listOfNotNull(item)
            }

            is LayoutNode.Fragment -> {
                val item = fragmentItem(
                    node = node.node,
                    itemInfo = itemInfo,
                    expectedWidth = expectedWidth,
                    expectedMinimumWidth = expectedMinimumWidth,
                    columnSpan = columnSpan,
                    layoutModifiers,
                    namespace = namespace,
                )
                listOfNotNull(item)
            }

            is LayoutNode.Image -> {
                val item = imageItem(
                    node = node.node,
                    itemInfo = itemInfo,
                    expectedWidth = expectedWidth,
                    expectedMinimumWidth = expectedMinimumWidth,
                    layoutModifiers,
                    namespace = namespace,
                )
                listOfNotNull(item)
            }

            is LayoutNode.Rectangle -> {
                val item = rectangleItem(
                    node = node.node,
                    expectedWidth = expectedMinimumWidth,
                    namespace = namespace,
                )
                listOfNotNull(item)
            }

            LayoutNode.Spacer -> {
                listOf(DisplayItem.Spacer)
            }
        }
    }

    /**
     * Resolves each side of an element padding through padding. Single applies one value to every
     * side, and Directional evaluates horizontal before vertical. AllSides evaluates top, right,
     * bottom, left in that order but hands them to EdgeInsets as top, left, bottom, right.
     */
    internal fun edgeInsets(padding: ElementPadding, namespace: EvaluationNamespace): EdgeInsets {
        return when (padding) {
            is ElementPadding.Single -> {
                EdgeInsets.uniform(this.padding(padding.padding, namespace))
            }
            is ElementPadding.Directional -> {
                val horizontal = this.padding(padding.horizontal, namespace)
                val vertical = this.padding(padding.vertical, namespace)
                EdgeInsets.directional(horizontal, vertical)
            }
            is ElementPadding.AllSides -> {
                val top = this.padding(padding.top, namespace)
                val right = this.padding(padding.right, namespace)
                val bottom = this.padding(padding.bottom, namespace)
                val left = this.padding(padding.left, namespace)
                EdgeInsets(top, left, bottom, right)
            }
        }
    }

    /**
     * Like the other node wrappers, it pushes log context, delegates to the throwing variant and
     * turns any Exception into a warning and null, so one bad node drops only itself. The finally
     * block keeps the log context stack balanced whichever way the call ends.
     */
    private fun forEachItem(
        node: ForEachNode,
        itemInfo: ItemInfo,
        expectedWidth: Double,
        columnSpan: Int,
        layoutModifiers: StylingLayoutModifiers,
        namespace: SplitNamespace,
    ): DisplayItem.Styling? {
        log.addContextKey("forEach.source", node.source)
        return try {
            throwingForEachItem(node, itemInfo, expectedWidth, columnSpan, layoutModifiers, namespace)
        } catch (error: Exception) {
            log.warn("Error processing foreach node", error)
            null
        } finally {
            log.popContext()
        }
    }

    /**
     * Same wrapper pattern as forEachItem, with the fragment source as log context.
     */
    private fun fragmentItem(
        node: FragmentNode,
        itemInfo: ItemInfo,
        expectedWidth: Double?,
        expectedMinimumWidth: Double,
        columnSpan: Int,
        layoutModifiers: StylingLayoutModifiers,
        namespace: SplitNamespace,
    ): DisplayItem.Styling? {
        log.addContextKey("fragment.source", node.source)
        return try {
            throwingFragmentItem(node, itemInfo, expectedWidth, expectedMinimumWidth, columnSpan, layoutModifiers, namespace)
        } catch (error: Exception) {
            log.warn("Error processing fragment node", error)
            null
        } finally {
            log.popContext()
        }
    }

    /**
     * The node itself goes into the log context along with its id and source, so warnings raised
     * while sizing the image can show its full definition.
     */
    private fun imageItem(
        node: ImageNode,
        itemInfo: ItemInfo,
        expectedWidth: Double?,
        expectedMinimumWidth: Double,
        layoutModifiers: StylingLayoutModifiers,
        namespace: SplitNamespace,
    ): DisplayItem.Image? {
        log.addContext(
            mapOf(
                "image.id" to (node.id ?: "(no id)"),
                "image.source" to node.source,
                "node" to node,
            ),
        )
        return try {
            throwingImageItem(node, itemInfo, expectedWidth, expectedMinimumWidth, layoutModifiers, namespace)
        } catch (error: Exception) {
            log.warn("Error processing image node", error)
            null
        } finally {
            log.popContext()
        }
    }

    /**
     * Same wrapper pattern, keyed on the rectangle id or a placeholder when it has none.
     */
    private fun rectangleItem(node: RectangleNode, expectedWidth: Double, namespace: SplitNamespace): DisplayItem.Rectangle? {
        log.addContextKey("rectangle.id", node.id ?: "(no id)")
        return try {
            throwingRectangleItem(node, expectedWidth, namespace)
        } catch (error: Exception) {
            log.warn("Error processing rectangle node")
            null
        } finally {
            log.popContext()
        }
    }

    /**
     * Used by displayItem for each item's root content and recursively for styling children,
     * fragments and each forEach element; any exception inside becomes a logged warning and null.
     */
    internal fun stylingItem(
        node: StylingContentNode,
        itemInfo: ItemInfo,
        expectedWidth: Double?,
        expectedMinimumWidth: Double,
        expectedHeight: Double?,
        columnSpan: Int,
        layoutModifiers: StylingLayoutModifiers,
        namespace: SplitNamespace,
    ): DisplayItem.Styling? {
        log.addContextKey("content.id", node.id ?: "(no id)")
        return try {
            throwingStylingItem(node, itemInfo, expectedWidth, expectedMinimumWidth, expectedHeight, columnSpan, layoutModifiers, namespace)
        } catch (error: Exception) {
            log.warn("Error processing styling node", error)
            null
        } finally {
            log.popContext()
        }
    }

    /**
     * Same wrapper pattern; on failure the node is attached to the warning itself rather than to
     * the pushed context.
     */
    private fun textItem(node: TextNode, expectedWidth: Double, namespace: SplitNamespace): DisplayItem.Text? {
        log.addContext(
            mapOf(
                "text.id" to (node.id ?: "(no id)"),
                "text.source" to node.source,
            ),
        )
        return try {
            throwingTextItem(node, expectedWidth, namespace)
        } catch (error: Exception) {
            log.warn("Error processing text", error, mapOf("node" to node))
            null
        } finally {
            log.popContext()
        }
    }

    /**
     * Evaluates the source, and any value that isn't Iterable gives null. Before each element is
     * sized it is written as "element" into the shared self map, so the content's expressions see
     * the current element. Elements whose content yields null are skipped, and the rest become one
     * container item.
     */
    private fun throwingForEachItem(
        node: ForEachNode,
        itemInfo: ItemInfo,
        expectedWidth: Double,
        columnSpan: Int,
        layoutModifiers: StylingLayoutModifiers,
        namespace: SplitNamespace,
    ): DisplayItem.Styling? {
        return inContextWithNamespace(namespace) { context ->
            val source = evaluate(node.source, context = context) as? Iterable<*> ?: return@inContextWithNamespace null
            // An empty iterable still produces a container, just one with no children.
            val items = source.mapNotNull { element ->
                namespace.modifySelf { self -> self["element"] = element }
                stylingItem(node.content, itemInfo, null, expectedWidth, null, columnSpan, layoutModifiers, namespace)
            }
            DisplayItem.Styling.container(items)
        }
    }

    /**
     * Evaluates the source to a key into layoutSpec.fragments, and an unknown key or a null value
     * gives null. The fragment is sized with the caller's widths, without a forced height, and in
     * the same namespace as the node that refers to it.
     */
    private fun throwingFragmentItem(
        node: FragmentNode,
        itemInfo: ItemInfo,
        expectedWidth: Double?,
        expectedMinimumWidth: Double,
        columnSpan: Int,
        layoutModifiers: StylingLayoutModifiers,
        namespace: SplitNamespace,
    ): DisplayItem.Styling? {
        return inContextWithNamespace(namespace) { context ->
            val fragment = layoutSpec.fragments[evaluate(node.source, context = context)]
                ?: return@inContextWithNamespace null
            stylingItem(fragment, itemInfo, expectedWidth, expectedMinimumWidth, null, columnSpan, layoutModifiers, namespace)
        }
    }

    /**
     * The width falls back to the minimum width when no exact width was given. The sizing itself
     * is done by ThrowingImageItemLambda inside a pooled context.
     */
    private fun throwingImageItem(
        node: ImageNode,
        itemInfo: ItemInfo,
        expectedWidth: Double?,
        expectedMinimumWidth: Double,
        layoutModifiers: StylingLayoutModifiers,
        namespace: SplitNamespace,
    ): DisplayItem.Image? {
        return inContextWithNamespace(
            namespace,
            ThrowingImageItemLambda(node, this, namespace, itemInfo, expectedWidth ?: expectedMinimumWidth, null, layoutModifiers),
        )
    }

    private fun throwingRectangleItem(node: RectangleNode, expectedWidth: Double, namespace: SplitNamespace): DisplayItem.Rectangle? {
        return inContextWithNamespace(namespace, ThrowingRectangleItemLambda(node, this, expectedWidth, namespace))
    }

    /**
     * Publishes the widths first, then sizes the node through SizeCalculatorStylingItem, using the
     * exact width if given and otherwise the minimum width as the available width.
     */
    private fun throwingStylingItem(
        node: StylingContentNode,
        itemInfo: ItemInfo,
        expectedWidth: Double?,
        expectedMinimumWidth: Double,
        expectedHeight: Double?,
        columnSpan: Int,
        layoutModifiers: StylingLayoutModifiers,
        namespace: SplitNamespace,
    ): DisplayItem.Styling? {
        // expose the expected sizes to expressions evaluated for this node
        namespace.modifySelf { self ->
            self["expectedWidth"] = expectedWidth
            self["expectedMinimumWidth"] = expectedMinimumWidth
        }
        return inContextWithNamespace(
            namespace,
            SizeCalculatorStylingItem(node, this, namespace, expectedHeight, expectedWidth ?: expectedMinimumWidth, itemInfo, columnSpan, layoutModifiers),
        )
    }

    @SuppressLint("WrongConstant")
    private fun throwingTextItem(node: TextNode, expectedWidth: Double, namespace: SplitNamespace): DisplayItem.Text? {
        return inContextWithNamespace(namespace, SizeCalculatorTextItem(node, this, expectedWidth, namespace))
    }

    /**
     * Returns null without evaluating when the expression is absent. An evaluation failure is
     * logged with the node and field name and then rethrown, so the surrounding node wrapper
     * decides that the node is dropped.
     */
    internal fun <Node : Any> optionalEvaluate(expression: ExpressionTreeNode?, node: Node, field: String, namespace: EvaluationNamespace): Any? {
        return expression?.let {
            try {
                evaluate(it, context = makeEvaluationContext(namespace))
            } catch (error: Throwable) {
                log.warn("Evaluation error", error, mapOf("node" to node, "field" to field, "expression" to it))
                throw error
            }
        }
    }

    /**
     * Formats an article's date with a format reference; the built-in news date format goes
     * straight to the article date formatter. An article with no date gives an empty string, while
     * a failed or empty date format gives null, which SizeCalculatorTextItem treats as failure. If
     * the updated date formats to a non-empty value that differs from the date, both are combined
     * through the localized updated-date string resource.
     */
    internal fun formatText(article: NewsArticle, formatReference: String, namespace: EvaluationNamespace): String? {
        if (formatReference == "builtin.newsDateFormat") return articleDateFormatter.formatDate(article)

        // An empty string here, not null, so an undated article still yields a text node, just
        // with empty text.
        val date = article.date ?: return ""
        val context = makeEvaluationContext(namespace)
        // Formatting errors are logged and reduced to an empty string, so the emptiness check
        // below turns them into null.
        val formattedDate = try {
            dateFormatters.formatDate(date, isDateOnly(date), formatReference, context)
        } catch (error: Throwable) {
            log.warn("Error formatting date", error)
            ""
        }

        if (formattedDate.isEmpty()) {
            return null
        }

        var formattedUpdatedAt: String = ""
        try {
            val updatedDate = article.updatedDate
            if (updatedDate != null) {
                // The updated date is formatted in a namespace that also holds isUpdateDate and
                // the original article date, which the format's expressions can read. A failure
                // here only loses the updated part and keeps the main date.
                dateFormatters.formatDate(
                    updatedDate,
                    isDateOnly(updatedDate),
                    formatReference,
                    makeEvaluationContext(SplitNamespace(namespace, mapOf("isUpdateDate" to true, "articleDate" to date))),
                )?.let {
                    formattedUpdatedAt = it
                }
            }
        } catch (error: Throwable) {
            log.warn("Error formatting updated date", error)
        }

        // Identical strings, as when the format shows only the day and the update falls on the
        // same day, collapse to the date alone.
        return if (formattedUpdatedAt.isNotEmpty() && formattedUpdatedAt != formattedDate) {
            val localeContext = LocaleContextHolder.INSTANCE.localeContext
            localeContext.getString(R.string.ui_article_news_updated_data_placeholder, formattedDate, formattedUpdatedAt)
        } else {
            formattedDate
        }
    }

    /**
     * Always formats as a full date and time, with isDateOnly false. Failures are logged with the
     * format reference and give null, which SizeCalculatorTextItem treats as a failed node.
     */
    internal fun formatDate(date: Date, formatReference: String, namespace: EvaluationNamespace): String? {
        return try {
            dateFormatters.formatDate(date = date, isDateOnly = false, formatReference = formatReference, context = makeEvaluationContext(namespace))
        } catch (error: Throwable) {
            log.warn("Failed to format date", error, mapOf("formatReference" to formatReference))
            null
        }
    }

    /**
     * Takes a context from the pool or makes a new one and points it at the namespace for the
     * block. Afterwards it resets the context to EmptyNamespace and puts it back. Nested calls
     * each take their own context, since the outer one is out of the pool while its block runs. If
     * the block throws, the context is not put back and a later call makes a fresh one.
     */
    private fun <T> inContextWithNamespace(namespace: EvaluationNamespace, block: (context: EvaluationContext) -> T): T {
        val context = evaluationContexts.removeLastOrNull() ?: makeMutableNamespaceContext(namespace)
        context.namespace = namespace
        val value = block(context)
        context.namespace = EmptyNamespace
        evaluationContexts.add(context)
        return value
    }

    /**
     * Evaluates the root content's columnSpan and rounds it to the nearest Int, e.g. 1.5 gives 2
     * and 2.4 gives 2. A null value, a value asDouble can't convert or an evaluation exception all
     * log a warning and return null, which makes displayItem skip the item. A NaN span makes
     * roundToInt throw, which the catch also turns into null.
     */
    private fun layoutColumnSpan(layout: ItemLayout, namespace: EvaluationNamespace): Int? {
        log.addContextKey("expression", layout.content.columnSpan)
        try {
            val context = makeEvaluationContext(namespace)
            val columnSpanRawValue = evaluate(layout.content.columnSpan, context)
            if (columnSpanRawValue == null) {
                log.warn("Null value for columnSpan")
                return null
            }
            val columnSpan = columnSpanRawValue.asDouble()
            if (columnSpan == null) {
                log.warn("Could not cast column span value to double", null, mapOf("value" to columnSpanRawValue))
                return null
            }
            return columnSpan.roundToInt()
        } catch (error: Exception) {
            log.warn("Error evaluating columnSpan", error)
            return null
        } finally {
            log.popContext()
        }
    }

    /**
     * Makes a fresh DefaultContext on every call; unlike inContextWithNamespace, these contexts
     * are not pooled.
     */
    private fun makeEvaluationContext(namespace: EvaluationNamespace): EvaluationContext =
        DefaultContext(assetAccess, dateFormatters, fonts, scaler, namespace, typefaceMetrics)

    /**
     * Only used to fill the pool when it is empty.
     */
    private fun makeMutableNamespaceContext(namespace: EvaluationNamespace): MutableNamespaceContext =
        MutableNamespaceContext(assetAccess, dateFormatters, fonts, scaler, namespace, typefaceMetrics)

    /**
     * Fixed values are scaled from their unit by the scaler. Expressions are evaluated and forced
     * to a Double without going through the scaler, and a null result is logged and treated as 0.
     */
    private fun padding(padding: ParsedPadding, namespace: EvaluationNamespace): Double =
        when (padding) {
            is ParsedPadding.Value -> {
                scaler.scale(padding.amount, padding.unit)
            }
            is ParsedPadding.Expression -> {
                val rawValue = evaluate(padding.expr, context = makeEvaluationContext(namespace))
                if (rawValue != null) {
                    rawValue.forceAsDouble()
                } else {
                    log.warn("Nil value for padding expression, returning 0", null, mapOf("expression" to padding.expr))
                    0.0
                }
            }
        }

    /**
     * Named-node overload that delegates to the context-based requireEvaluate and rethrows after
     * logging. A failing maxWidth in a text node therefore ends in textItem's catch, and the node
     * is dropped.
     */
    internal fun <Node : Any> requireEvaluate(expression: ExpressionTreeNode, node: Node, propertyName: String, namespace: EvaluationNamespace): Any {
        return try {
            requireEvaluate(expression, context = makeEvaluationContext(namespace))
        } catch (error: Exception) {
            log.warn("Evaluation error", error, mapOf("node" to node, "field" to propertyName, "expression" to expression))
            throw error
        }
    }
    //endregion
    //region Static
    companion object {
        /**
         * Wires the dependencies together. Fonts come from the spec's fonts. The layout selector
         * evaluates its conditions through a DefaultContext over EmptyNamespace, overlaid with the
         * names it supplies. The constant namespace holds the standard names shared by every item,
         * and the rounder comes from the screen layouter.
         */
        fun make(
            articleDateFormatter: NewsArticleDateFormatting,
            assetAccess: AssetAccess,
            clock: Clock,
            dateFormatters: DateFormatters,
            layoutSpec: LayoutSpecification,
            log: StylingLog,
            scaler: ValueScaler,
            screenLayouter: ScreenLayouter,
            typefaceMetrics: TypefaceMetrics,
            viewInfo: ViewInfo,
        ): SizeCalculator {
            val fonts = Fonts(layoutSpec.fonts)
            val namespace = EmptyNamespace
            val context = DefaultContext(assetAccess, dateFormatters, fonts, scaler, namespace, typefaceMetrics)
            val layoutSelector = LayoutSelector(
                layoutSpec,
                log,
                { names: EvaluationNamespace -> context.withOverlayNamespace(names) },
                screenLayouter,
            )
            val constantNamespace = MapNamespace(
                makeStandardNames(assetAccess, dateFormatters, fonts, log, layoutSpec, scaler, screenLayouter, typefaceMetrics),
            )
            return SizeCalculator(
                articleDateFormatter = articleDateFormatter,
                assetAccess = assetAccess,
                clock = clock,
                dateFormatters = dateFormatters,
                fonts = fonts,
                layoutSelector = layoutSelector,
                layoutSpec = layoutSpec,
                log = log,
                rounder = screenLayouter.makeRounder(),
                scaler = scaler,
                screenLayouter = screenLayouter,
                typefaceMetrics = typefaceMetrics,
                viewInfo = viewInfo,
                constantNamespace = constantNamespace,
            )
        }
    }
    //endregion Static
}


/**
 * A missing condition includes the node. An exception while evaluating excludes it after a
 * warning, so a broken condition hides only that node instead of failing the whole item.
 */
internal fun evaluateIncludeIf(node: ExpressionTreeNode?, log: StylingLog, context: EvaluationContext): Boolean {
    if (node == null) return true
    try {
        return evaluateConditional(node, context)
    } catch (e: Exception) {
        log.warn("Error evaluating includeIf", e, extraContext = mapOf("conditional" to node))
        return false
    }
}

/**
 * Uses the calendar's default time zone, so only local midnight counts as date-only: 00:00:00
 * gives true and 00:00:01 gives false. Milliseconds are not checked.
 */
private fun isDateOnly(date: Date): Boolean {
    // Extract hours/seconds/minutes and check if they are all zero.
    val calendar = GregorianCalendar.getInstance().apply { time = date }
    val hr = calendar[Calendar.HOUR_OF_DAY]
    val min = calendar[Calendar.MINUTE]
    val sec = calendar[Calendar.SECOND]

    return hr == 0 && min == 0 && sec == 0
}

/**
 * Runs the function only when the namespace's "self" entry is a mutable map. Otherwise it does
 * nothing, and writes such as expectedWidth or element are skipped.
 */
internal inline fun <NS : EvaluationNamespaceWritable> NS.modifySelf(function: (MutableMap<String, Any?>) -> Unit) {
    val map = this["self"] as? MutableMap<String, Any?> ?: return
    function(map)
}
