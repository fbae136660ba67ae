/*
 * Reference chain steps form a singly linked list: each step holds the next one in specifier, and
 * a null specifier ends the chain.
 */
package fi.selbenix.common.appconfig.n3k

/**
 * One step of a reference chain: ".name", "(args)" or "[index]". optional is set when "?" comes
 * before the step, so a null before or at it ends the chain with null.
 */
sealed class ExpressionTreeReferenceSpecifier {
    abstract val optional: Boolean
    abstract val specifier: ExpressionTreeReferenceSpecifier?

    val isOptional: Boolean get() = optional

    data class Name(val name: String, override val optional: Boolean, override val specifier: ExpressionTreeReferenceSpecifier?) : ExpressionTreeReferenceSpecifier()
    /**
     * Each call argument is a full expression tree, so arguments can themselves hold references
     * and operations.
     */
    data class Call(val parameters: List<ExpressionTreeNode>, override val optional: Boolean, override val specifier: ExpressionTreeReferenceSpecifier?) : ExpressionTreeReferenceSpecifier()
    /**
     * The index is itself an expression, so it can be a literal or computed from other references.
     */
    data class Index(val value: ExpressionTreeNode, override val optional: Boolean, override val specifier: ExpressionTreeReferenceSpecifier?) : ExpressionTreeReferenceSpecifier()
}
