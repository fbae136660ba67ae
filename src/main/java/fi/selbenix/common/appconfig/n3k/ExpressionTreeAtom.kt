/*
 * Leaf values of a parsed expression tree: plain numbers, strings, a number carrying a unit, and
 * references resolved by name.
 */
package fi.selbenix.common.appconfig.n3k

sealed class ExpressionTreeAtom {
    /** number is an Int or a Double. */
    data class Number(val number: Any) : ExpressionTreeAtom()
    data class String(val string: kotlin.String) : ExpressionTreeAtom()
    data class NumberAndUnit(val number: Double, val unit: kotlin.String) : ExpressionTreeAtom()
    data class Reference(val reference: ExpressionTreeReference) : ExpressionTreeAtom()
}
