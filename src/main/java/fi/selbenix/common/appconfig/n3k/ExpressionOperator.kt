/*
 * Binary operators of the expression tree; ?? parses to NIL_COALESCE.
 */
package fi.selbenix.common.appconfig.n3k

enum class ExpressionOperator {
    ADDITION, SUBTRACTION, MULTIPLICATION, DIVISION,
    EQUALS, NOT_EQUALS, LT, LTE, GT, GTE,
    AND, OR, NIL_COALESCE,
}
