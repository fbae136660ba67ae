package fi.selbenix.common.appconfig.n3k

/**
 * Inserts the spec fragment named by source.
 */
data class FragmentNode(val source: ExpressionTreeNode)
