/*
 * Turns a rectangle node into a sized rectangle display item, returning null when its include
 * condition is false, and registers the item under its id in the namespace.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.appconfig.n3k.ExpressionTreeNode
import fi.selbenix.common.appconfig.n3k.RectangleNode

internal class ThrowingRectangleItemLambda(
    private val node: RectangleNode,
    private val calculator: SizeCalculator,
    private val availableWidth: Double,
    private val namespace: SplitNamespace,
) : (EvaluationContext) -> DisplayItem.Rectangle? {
    override fun invoke(evaluationContext: EvaluationContext): DisplayItem.Rectangle? {
        if (!evaluateIncludeIf(node.includeIf, calculator.log, evaluationContext)) {
            return null
        }

        val bg = node.backgroundColor?.let { evaluationContext.evaluate(it)?.let(calculator::color) }

        // A gradient takes precedence when the node has one and it resolves. Otherwise the
        // evaluated background colour is used, defaulting to clear.
        val background = node.gradient?.let { calculator.displayGradient(it, namespace) }
            ?.let(DisplayItem.Rectangle.Background::Gradient)
            ?: DisplayItem.Rectangle.Background.Color(bg ?: DisplayColorVariants.clear)

        // Width falls back to the container's available width, while height has no fallback and is
        // always evaluated.
        val width = node.width?.let {
            calculator.requireEvaluate(it, node, "width", namespace).forceAsRounded(calculator)
        } ?: availableWidth
        val height = calculator.requireEvaluate(node.height, node, "height", namespace).forceAsRounded(calculator)

        val item = DisplayItem.Rectangle(
            background = background,
            id = node.id,
            midY = node.midY,
            positionSwitch = node.positionSwitch,
            size = Size(width, height),
            tapTarget = node.tapTarget?.let { evaluationContext.evaluate(it) },
            x = node.x,
            y = node.y,
        )

        // Registering by id lets later expressions in the namespace refer to this rectangle.
        item.id?.let {
            namespace[it] = item
        }

        return item
    }

    private fun EvaluationContext.evaluate(node: ExpressionTreeNode): Any? = node.evaluate(this)

    // Converts an evaluated value to a double and rounds it with the calculator's rounder.
    private fun Any.forceAsRounded(calculator: SizeCalculator): Double = calculator.rounder(forceAsDouble())
}
