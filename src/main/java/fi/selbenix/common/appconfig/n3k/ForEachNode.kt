package fi.selbenix.common.appconfig.n3k

/**
 * Repeats content for each element of source, exposed as self.element.
 */
data class ForEachNode(val source: ExpressionTreeNode, val content: StylingContentNode)
