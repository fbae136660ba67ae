/*
 * A plain filled box element; height is the only expression the parser requires, and gradient
 * arrives already parsed rather than as an expression.
 */
package fi.selbenix.common.appconfig.n3k

data class RectangleNode(
    val id: String?,
    val includeIf: ExpressionTreeNode?,
    val backgroundColor: ExpressionTreeNode?,
    val gradient: ParsedGradient?,
    val width: ExpressionTreeNode?,
    val height: ExpressionTreeNode,
    val tapTarget: ExpressionTreeNode?,
    val x: ExpressionTreeNode?,
    val y: ExpressionTreeNode?,
    val midY: ExpressionTreeNode?,
    val positionSwitch: ExpressionTreeNode?,
)
