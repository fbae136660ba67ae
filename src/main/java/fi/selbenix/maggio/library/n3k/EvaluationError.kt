/*
 * Typed failures of expression evaluation. Each is an Exception that carries the offending node,
 * reference or values, with a message built from them.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.appconfig.n3k.ExpressionOperator
import fi.selbenix.common.appconfig.n3k.ExpressionTreeNode
import fi.selbenix.common.appconfig.n3k.ExpressionTreeReference
import fi.selbenix.common.appconfig.n3k.ExpressionTreeReferenceSpecifier
import fi.selbenix.common.appconfig.n3k.FontStyle
import kotlin.reflect.KClass

sealed class EvaluationError(message: String) : Exception(message) {
    class BadExpressionType(val expression: ExpressionTreeNode, val expected: String, val actual: String) :
        EvaluationError("Expected $expected but got $actual from $expression")
    class BadType(val expected: String, val actual: String) : EvaluationError("Expected $expected but got $actual")
    class MissingValue(val expression: ExpressionTreeNode) : EvaluationError("No value for $expression")
    class MissingReferenceValue(val reference: ExpressionTreeReference) : EvaluationError("No value for ${reference.name}")
    class MissingSpecifierValue(val specifier: ExpressionTreeReferenceSpecifier) : EvaluationError("No value for $specifier")
    /**
     * index is the position that was asked for. For example, index 3 of a three-element list gives
     * the message "Index 3 out of 3".
     */
    class IndexOutOfBounds(val collection: List<*>, val index: Int) : EvaluationError("Index $index out of ${collection.size}")
    /**
     * Both operands are non-null, and the message prints them through toString.
     */
    class InvalidOperation(val operator: ExpressionOperator, val left: Any, val right: Any) :
        EvaluationError("Can't apply $operator to $left and $right")
    /**
     * simpleName is null for anonymous classes, and the message then prints "null".
     */
    class IncompleteValue(val type: KClass<*>, val field: String) : EvaluationError("${type.simpleName} lacks $field")
    class FontNotFound(val family: String, val style: FontStyle, val weight: Int) : EvaluationError("No font $family $style $weight")
    /**
     * A singleton because it carries no data; check for it by identity or with is.
     */
    object EmptyName : EvaluationError("Empty name")
}
