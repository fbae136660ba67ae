/*
 * Holds one box of the layout tree: content has its children, and most other fields stay
 * expression trees. The parser defaults columnSpan to 1 and leaves float null unless given.
 */
package fi.selbenix.common.appconfig.n3k

/**
 * A box holding other nodes. Children are stacked top to bottom unless their x / y / midY
 * expressions place them.
 */
data class StylingContentNode(
    val id: String?,
    val content: ContainerContentNode,
    val columnSpan: ExpressionTreeNode,
    val includeIf: ExpressionTreeNode?,
    val bindings: List<Map<String, ExpressionTreeNode>>,
    val padding: ElementPadding?,
    val width: ExpressionTreeNode?,
    val height: ExpressionTreeNode?,
    val minHeight: ExpressionTreeNode?,
    val backgroundColor: ExpressionTreeNode?,
    val cornerRadius: ExpressionTreeNode?,
    val shadow: Shadow?,
    val tapTarget: ExpressionTreeNode?,
    val float: FloatSide?,
    val x: ExpressionTreeNode?,
    val y: ExpressionTreeNode?,
    val maxY: ExpressionTreeNode?,
    val positionSwitch: ExpressionTreeNode?,
    val squeezeOrder: ExpressionTreeNode?,
) {
    /**
     * The parser requires all four shadow parts whenever a shadow object is present.
     */
    data class Shadow(val color: ExpressionTreeNode, val radius: ExpressionTreeNode, val offsetX: ExpressionTreeNode, val offsetY: ExpressionTreeNode)
}
