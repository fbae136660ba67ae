/*
 * A text style is either literal values or an expression producing one.
 */
package fi.selbenix.common.appconfig.n3k

sealed class TextStyle {
    data class Value(val value: TextStyleValue) : TextStyle()
    data class Expression(val expr: ExpressionTreeNode) : TextStyle()
}
