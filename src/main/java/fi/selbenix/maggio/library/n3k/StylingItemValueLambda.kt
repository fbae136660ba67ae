/*
 * Builds a styling display item from a styling node by evaluating its padding, size, colour,
 * corner radius and shadow expressions against a namespace, and lays out its child nodes. The
 * class is a callable that takes its layout inputs at construction and does all the work when
 * invoked with a namespace. Padding and width are resolved before the children because each
 * child's minimum width is derived from them. The children are appended to the list passed in at
 * construction, and that same list is returned as the item's children.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.appconfig.n3k.StylingContentNode

/**
 * Each field is fixed at construction. A non-null forceHeight overrides any height the node
 * declares, and childItems is appended to by invoke instead of being copied.
 */
internal class StylingItemValueLambda(
    private val node: StylingContentNode,
    private val forceHeight: Double?,
    private val availableWidth: Double,
    private val calculator: SizeCalculator,
    private val childItems: MutableList<DisplayItem>,
    private val itemInfo: ItemInfo,
    private val columnSpan: Int,
    private val layoutModifiers: StylingLayoutModifiers,
) : (SplitNamespace) -> DisplayItem.Styling {
    override fun invoke(ns: SplitNamespace): DisplayItem.Styling {
        // Absent padding becomes zero insets, so padding.width can be subtracted below without a
        // null check.
        val padding = node.padding?.let { padding ->
            calculator.edgeInsets(padding, ns).rounded(calculator.rounder)
        } ?: EdgeInsets.zero

        // Height may stay null: a forced height wins, and otherwise the node height is evaluated
        // optionally and may yield nothing.
        val height = forceHeight ?: node.height?.let { height ->
            calculator.optionalEvaluate(height, node, "height", ns)?.forceAsRounded(calculator)
        }
        val width = node.width?.let { width ->
            calculator.requireEvaluate(width, node, "width", ns).forceAsRounded(calculator)
        }

        val backgroundColor = node.backgroundColor?.let { backgroundColor ->
            calculator.requireEvaluate(backgroundColor, node, "backgroundColor", ns)?.let(calculator::color)
        }

        val cornerRadius = node.cornerRadius?.let { cornerRadius ->
            calculator.requireEvaluate(cornerRadius, node, "cornerRadius", ns).forceAsRounded(calculator)
        }

        // If the shadow colour does not resolve to a colour, the whole shadow is dropped instead
        // of being built without one.
        val shadow = node.shadow?.let { shadow ->
            DisplayShadow(
                color = calculator.color(
                    calculator.requireEvaluate(
                        shadow.color, node, "shadow.color", ns,
                    ),
                ) ?: return@let null,
                radius = calculator.requireEvaluate(
                    shadow.radius, node, "shadow.radius", ns,
                )
                    .forceAsRounded(calculator),
                offset = Size(
                    width = calculator.requireEvaluate(
                        shadow.offsetX, node, "shadow.offsetX", ns,
                    )
                        .forceAsRounded(calculator),
                    height = calculator.requireEvaluate(
                        shadow.offsetY, node, "shadow.offsetY", ns,
                    )
                        .forceAsRounded(calculator),
                ),
            )
        }

        // Each child gets this item's inner width as its minimum. With no width, an availableWidth
        // of 320 and a padding.width of 16, each child is given 304.
        node.content.content.forEach { node ->
            childItems += calculator.displayItem(
                node = node,
                itemInfo = itemInfo,
                expectedWidth = null,
                expectedMinimumWidth = (width ?: availableWidth) - padding.width,
                columnSpan = columnSpan,
                layoutModifiers = layoutModifiers,
                namespace = ns,
            )
        }

        // The list layout style comes only from article item info, and any other item info leaves
        // it null.
        val article = (itemInfo as? ItemInfo.Article)?.info?.article
        val layoutStyleType = article?.listLayoutStyleType
        val tapTarget = node.tapTarget?.let { tapTarget ->
            calculator.requireEvaluate(tapTarget, node, "backgroundColor", ns)
        }

        return DisplayItem.Styling(
            backgroundColor = backgroundColor ?: DisplayColorVariants.clear,
            bindings = node.bindings,
            borderRadius = cornerRadius ?: 0.0,
            children = childItems,
            columnSpan = columnSpan,
            float = node.float,
            height = height,
            id = node.id,
            listLayoutStyleType = layoutStyleType,
            maxY = node.maxY,
            minHeight = node.minHeight,
            padding = padding,
            positionSwitch = node.positionSwitch,
            shadow = shadow,
            squeezeOrder = node.squeezeOrder,
            tapTarget = tapTarget,
            width = width,
            x = node.x,
            y = node.y,
        )
    }

    // Converts an evaluated value to a double and rounds it with the calculator's rounder.
    private fun Any.forceAsRounded(calculator: SizeCalculator): Double = calculator.rounder(forceAsDouble())
}
