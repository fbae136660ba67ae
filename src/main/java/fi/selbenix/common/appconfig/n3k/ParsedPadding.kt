/*
 * Padding as a literal amount when the parser can fold it, otherwise the expression is kept.
 */
package fi.selbenix.common.appconfig.n3k

sealed class ParsedPadding {
    /** A literal amount, scaled by its unit. */
    data class Value(val amount: Double, val unit: String?) : ParsedPadding()
    data class Expression(val expr: ExpressionTreeNode) : ParsedPadding()
}
