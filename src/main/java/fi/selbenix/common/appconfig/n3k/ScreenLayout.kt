package fi.selbenix.common.appconfig.n3k

/**
 * A screen layout chosen when conditional holds for the view.
 */
data class ScreenLayout(val conditional: ExpressionTreeNode, val content: ScreenLayoutContentNode)
