package fi.selbenix.common.appconfig.n3k

/**
 * The layout used for a feed item when conditional holds.
 */
data class ItemLayout(val conditional: ExpressionTreeNode, val content: StylingContentNode)
