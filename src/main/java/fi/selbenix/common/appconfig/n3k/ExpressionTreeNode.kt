/*
 * An expression tree is either a single atom leaf or a binary operation applied to two subtrees.
 */
package fi.selbenix.common.appconfig.n3k

sealed class ExpressionTreeNode {
    data class Atom(val atom: ExpressionTreeAtom) : ExpressionTreeNode()
    data class Operation(val op: ExpressionOperator, val p1: ExpressionTreeNode, val p2: ExpressionTreeNode) : ExpressionTreeNode()
}
