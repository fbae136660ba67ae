/*
 * Holds a screen layout's root width and column setup; rootWidth is null unless the JSON gives it.
 */
package fi.selbenix.common.appconfig.n3k

data class ScreenLayoutContentNode(val rootWidth: Double?, val columns: Columns?) {
    data class Columns(val width: ExpressionTreeNode, val separator: ExpressionTreeNode, val sides: ExpressionTreeNode)
}
