package fi.selbenix.common.appconfig.n3k

/**
 * Bindings that apply when conditional holds; the maps are evaluated in order.
 */
data class ConditionalBindings(val conditional: ExpressionTreeNode, val content: List<Map<String, ExpressionTreeNode>>)
