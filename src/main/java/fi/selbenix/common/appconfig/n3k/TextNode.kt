/*
 * Holds one text element as unevaluated expressions; the parser requires source and textStyle,
 * turns an empty format into null, and folds literal padding into fixed amounts.
 */
package fi.selbenix.common.appconfig.n3k

data class TextNode(
    val id: String?,
    val source: ExpressionTreeNode,
    val includeIf: ExpressionTreeNode?,
    val textStyle: ExpressionTreeNode,
    /** A date format name or pattern, applied to date and article sources. */
    val format: String?,
    val padding: ElementPadding?,
    val backgroundColor: ExpressionTreeNode?,
    val width: ExpressionTreeNode?,
    val maxWidth: ExpressionTreeNode?,
    val height: ExpressionTreeNode?,
    val tapTarget: ExpressionTreeNode?,
    val x: ExpressionTreeNode?,
    val y: ExpressionTreeNode?,
    val midY: ExpressionTreeNode?,
    val firstBaseline: ExpressionTreeNode?,
    val positionSwitch: ExpressionTreeNode?,
)
