package fi.selbenix.common.appconfig.n3k

/**
 * A text style macro body; fields left out come from base.
 */
data class TextStyleTemplate(
    val base: ExpressionTreeNode?,
    val alignment: ExpressionTreeNode?,
    val size: ExpressionTreeNode?,
    val family: ExpressionTreeNode?,
    val weight: ExpressionTreeNode?,
    val style: ExpressionTreeNode?,
    val color: ExpressionTreeNode?,
    val lineHeightMultiplier: ExpressionTreeNode?,
    val lineSpacing: ExpressionTreeNode?,
)
