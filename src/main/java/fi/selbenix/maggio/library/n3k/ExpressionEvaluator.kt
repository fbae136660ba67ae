/*
 * Evaluates expression trees against an EvaluationContext, producing plain values: numbers,
 * strings, booleans, namespace members, function results or list elements. Tree nodes split into
 * atoms, which resolve directly or through the context's scaler and namespace, and binary
 * operations, which opNodeFunc maps to an evaluator. References walk a chain of name, call and
 * index specifiers, with each step's result feeding the next. Arithmetic and comparison first try
 * operands of one shared type and otherwise widen numbers to Double. Missing values and wrong
 * types end the evaluation with an EvaluationError.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.unsafeCast
import fi.selbenix.common.appconfig.n3k.ExpressionOperator
import fi.selbenix.common.appconfig.n3k.ExpressionTreeAtom
import fi.selbenix.common.appconfig.n3k.ExpressionTreeNode
import fi.selbenix.common.appconfig.n3k.ExpressionTreeReference
import fi.selbenix.common.appconfig.n3k.ExpressionTreeReferenceSpecifier
import kotlin.math.roundToInt
import kotlin.reflect.KClass

/**
 * Puts the expected and actual KClass names, as toString gives them, into an error that also keeps
 * the offending expression.
 */
public fun <E : Any, A : Any> badType(
    expression: ExpressionTreeNode,
    expected: KClass<E>,
    actual: KClass<A>
): EvaluationError.BadExpressionType =
    EvaluationError.BadExpressionType(expression, expected.toString(), actual.toString())

/**
 * Unlike the public overload, this one takes the value itself, reads its runtime class and builds
 * a BadType that carries no expression.
 */
private inline fun <E : Any, A : Any> badType(kc: KClass<E>, o: A): EvaluationError.BadType =
    EvaluationError.BadType(kc.toString(), o::class.toString())

/**
 * A null result is possible here, for example from an unresolved optional reference, so callers
 * that need a value go through requireEvaluate.
 */
public fun evaluate(expression: ExpressionTreeNode, context: EvaluationContext): Any? {
    return when (expression) {
        is ExpressionTreeNode.Atom -> evaluate(expression.atom, context)
        is ExpressionTreeNode.Operation -> evaluate(expression.op, expression.p1, expression.p2, context)
    }
}

public fun requireEvaluate(expression: ExpressionTreeNode, context: EvaluationContext): Any =
    evaluate(expression, context) ?: throw EvaluationError.MissingValue(expression)

/**
 * The value must be a non-null Boolean. For example, a condition that evaluates to the number 1
 * throws BadExpressionType, with Boolean expected and Int's class as the actual type.
 */
public fun evaluateConditional(conditional: ExpressionTreeNode, context: EvaluationContext): Boolean =
    requireEvaluate(conditional, context).let {
        it as? Boolean ?: throw badType(conditional, Boolean::class, it::class)
    }

/**
 * Only NumberAndUnit goes through the context scaler. Plain numbers and strings are returned
 * exactly as stored in the atom.
 */
public fun evaluate(atom: ExpressionTreeAtom, context: EvaluationContext): Any? {
    return when (atom) {
        is ExpressionTreeAtom.Number -> atom.number
        is ExpressionTreeAtom.String -> atom.string
        is ExpressionTreeAtom.NumberAndUnit -> context.scaler.scale(atom.number, atom.unit)
        is ExpressionTreeAtom.Reference -> evaluate(atom.reference, context)
    }
}

/**
 * The root name is looked up in the context namespace before any specifiers are applied.
 */
public fun evaluate(reference: ExpressionTreeReference, context: EvaluationContext): Any? {
    val value = context.namespace.get(reference.name)
    // A missing root gives null when it has no specifier or when its first specifier is optional.
    if (value == null) {
        // A missing value is only an error when a non-optional specifier follows it
        if (reference.specifier?.isOptional == false) {
            throw EvaluationError.MissingReferenceValue(reference)
        }
        return null
    }
    // With no specifier, the namespace value is returned unchanged.
    val specifier = reference.specifier ?: return value
    return evaluate(specifier, context, value)
}

/**
 * Applies one specifier to the value from the previous step, then recurses on the next specifier
 * with this step's result. A null result throws MissingSpecifierValue only when this step is not
 * optional and another specifier follows. A null at the last step is returned as null.
 */
public fun evaluate(specifier: ExpressionTreeReferenceSpecifier, context: EvaluationContext, value: Any): Any? {
    return when (specifier) {
        is ExpressionTreeReferenceSpecifier.Name -> {
            // The value must be an EvaluationNamespace or a Map whose keys are all Strings, as
            // asNamespace checks. Anything else throws BadType.
            val namespace = asNamespace(value) ?: throw badType(EvaluationNamespace::class, value)
            val result = namespace.get(specifier.name)
            if (result == null) {
                if (!specifier.optional && specifier.specifier != null) {
                    throw EvaluationError.MissingSpecifierValue(specifier)
                }
                return null
            }
            val next = specifier.specifier ?: return result
            evaluate(next, context, result)
        }

        is ExpressionTreeReferenceSpecifier.Call -> {
            // An AnyFunc receives already-evaluated arguments, each of which may be null. A Macro
            // receives the unevaluated parameter nodes together with the context, so it decides
            // what to evaluate.
            val result = when (value) {
                is AnyFunc -> value.run(specifier.parameters.map { evaluate(it, context) })
                is Macro -> value.run(specifier.parameters, context)
                else -> throw EvaluationError.BadType("AnyFunc or Macro", value::class.toString())
            }
            if (result == null) {
                if (!specifier.optional && specifier.specifier != null) {
                    throw EvaluationError.MissingSpecifierValue(specifier)
                }
                return null
            }
            val next = specifier.specifier ?: return result
            evaluate(next, context, result)
        }

        is ExpressionTreeReferenceSpecifier.Index -> {
            // Accepts a List directly or the collection held by an
            // EvaluationNamespaceCollectionWrapper.
            val collection = value as? List<Any?>
                ?: (value as? EvaluationNamespaceCollectionWrapper)?.collection
                ?: throw EvaluationError.BadType("List<Any>", value::class.toString())
            val indexValue = evaluate(specifier.value, context)
                ?: throw EvaluationError.MissingValue(specifier.value)
            // Double indices are rounded with roundToInt, so 1.6 selects element 2 and 2.4 selects
            // element 2. Other types, Long included, throw BadType.
            val i = when (indexValue) {
                is Int -> indexValue
                is Double -> indexValue.roundToInt()
                else -> throw badType(Int::class, indexValue)
            }
            // With a list of size 3, both i = 3 and i = -1 throw. Only 0 to 2 reach the lookup.
            if (i < 0 || collection.size <= i) {
                throw EvaluationError.IndexOutOfBounds(collection, i)
            }
            val result = collection[i]
            if (result == null) {
                if (!specifier.optional && specifier.specifier != null) {
                    throw EvaluationError.MissingSpecifierValue(specifier)
                }
                return null
            }
            val next = specifier.specifier ?: return result
            evaluate(next, context, result)
        }
    }
}

/**
 * Widens Int, Long, Float and Double to Double. Any other type gives null, so callers can fall
 * through to their next case.
 */
public fun asDouble(value: Any): Double? = when (value) {
    is Int -> value.toDouble()
    is Long -> value.toDouble()
    is Float -> value.toDouble()
    is Double -> value
    else -> null
}

public fun forceAsDouble(value: Any): Double =
    asDouble(value) ?: throw EvaluationError.BadType("Double or Int", value::class.toString())

/**
 * An empty map passes the all-String-keys check and becomes an empty MapNamespace. A map with any
 * non-String key gives null.
 */
public fun asNamespace(value: Any): EvaluationNamespace? {
    if (value is EvaluationNamespace) {
        return value
    }
    if (value is Map<*, *> && value.all { it.key is String }) {
        return MapNamespace(value.unsafeCast())
    }
    return null
}

public fun evaluate(
    operator: ExpressionOperator,
    node1: ExpressionTreeNode,
    node2: ExpressionTreeNode,
    context: EvaluationContext
): Any? = opNodeFunc(operator)(node1, node2, context)

/**
 * Arithmetic and comparison operators are wrapped by normalEvaluator, which evaluates both
 * operands before the operation runs. AND, OR and NIL_COALESCE get the raw nodes, so they decide
 * whether the right operand is evaluated at all.
 */
private fun opNodeFunc(operator: ExpressionOperator): (ExpressionTreeNode, ExpressionTreeNode, EvaluationContext) -> Any? {
    return when (operator) {
        ExpressionOperator.ADDITION -> normalEvaluator(::opAddition)
        ExpressionOperator.SUBTRACTION -> normalEvaluator(::opSubtraction)
        ExpressionOperator.MULTIPLICATION -> normalEvaluator(::opMultiplication)
        ExpressionOperator.DIVISION -> normalEvaluator(::opDivision)
        ExpressionOperator.EQUALS -> normalEvaluator(::opEquals)
        ExpressionOperator.NOT_EQUALS -> normalEvaluator(::opNotEquals)
        ExpressionOperator.LT -> normalEvaluator(::opLT)
        ExpressionOperator.LTE -> normalEvaluator(::opLTE)
        ExpressionOperator.GT -> normalEvaluator(::opGT)
        ExpressionOperator.GTE -> normalEvaluator(::opGTE)
        ExpressionOperator.AND -> ::evaluateAnd
        ExpressionOperator.OR -> ::evaluateOr
        ExpressionOperator.NIL_COALESCE -> ::evaluateNilCoalesce
    }
}

/**
 * The left operand must be a non-null Boolean, otherwise MissingValue or InvalidOperation is
 * thrown. If it is false, the right node is never evaluated, so errors on that side are not
 * raised.
 */
private fun evaluateAnd(leftNode: ExpressionTreeNode, rightNode: ExpressionTreeNode, context: EvaluationContext): Any {
    val left = (evaluate(leftNode, context) ?: throw EvaluationError.MissingValue(leftNode)) as? Boolean
        ?: throw EvaluationError.InvalidOperation(ExpressionOperator.AND, leftNode, rightNode)
    if (!left) {
        return false
    }
    val right = (evaluate(rightNode, context) ?: throw EvaluationError.MissingValue(rightNode)) as? Boolean
        ?: throw EvaluationError.InvalidOperation(ExpressionOperator.AND, leftNode, rightNode)
    return left && right
}

/**
 * Short-circuits on a true left operand. The right side is evaluated, and must be a Boolean, only
 * when the left is false.
 */
private fun evaluateOr(leftNode: ExpressionTreeNode, rightNode: ExpressionTreeNode, context: EvaluationContext): Any {
    val left = (evaluate(leftNode, context) ?: throw EvaluationError.MissingValue(leftNode)) as? Boolean
        ?: throw EvaluationError.InvalidOperation(ExpressionOperator.OR, leftNode, rightNode)
    if (left) {
        return true
    }
    val right = (evaluate(rightNode, context) ?: throw EvaluationError.MissingValue(rightNode)) as? Boolean
        ?: throw EvaluationError.InvalidOperation(ExpressionOperator.OR, leftNode, rightNode)
    return left || right
}

/**
 * The right node is evaluated only when the left gives null, and it must then be non-null. Errors
 * raised while evaluating the left still propagate.
 */
private fun evaluateNilCoalesce(
    leftNode: ExpressionTreeNode,
    rightNode: ExpressionTreeNode,
    context: EvaluationContext
): Any = evaluate(leftNode, context) ?: requireEvaluate(rightNode, context)

/**
 * Tries Int, Double, Float, then String pairs, and sends mixed numeric pairs through Double. For
 * example, 1 + 2.5 gives 3.5, while "a" + 1 throws InvalidOperation. Int results wrap on overflow.
 */
private fun opAddition(o: Any, o1: Any): Any {
    return op<Int>({ left, right -> left + right }, o, o1)
        ?: op<Double>({ left, right -> left + right }, o, o1)
        ?: op<Float>({ left, right -> left + right }, o, o1)
        ?: op<String>({ left, right -> left + right }, o, o1)
        ?: opAsDouble({ left, right -> left + right }, o, o1)
        ?: throw EvaluationError.InvalidOperation(ExpressionOperator.ADDITION, o, o1)
}

/**
 * Same type order as addition but without Strings. For example, 5 - 2 stays the Int 3.
 */
private fun opSubtraction(o: Any, o1: Any): Any {
    return op<Int>({ left, right -> left - right }, o, o1)
        ?: op<Double>({ left, right -> left - right }, o, o1)
        ?: op<Float>({ left, right -> left - right }, o, o1)
        ?: opAsDouble({ left, right -> left - right }, o, o1)
        ?: throw EvaluationError.InvalidOperation(ExpressionOperator.SUBTRACTION, o, o1)
}

private fun opMultiplication(o: Any, o1: Any): Any {
    return op<Int>({ left, right -> left * right }, o, o1)
        ?: op<Double>({ left, right -> left * right }, o, o1)
        ?: op<Float>({ left, right -> left * right }, o, o1)
        ?: opAsDouble({ left, right -> left * right }, o, o1)
        ?: throw EvaluationError.InvalidOperation(ExpressionOperator.MULTIPLICATION, o, o1)
}

/**
 * Int pairs use integer division, so 7 / 2 gives 3 while 7 / 2.0 gives 3.5. An Int division by
 * zero throws ArithmeticException, while Doubles give Infinity or NaN.
 */
private fun opDivision(o: Any, o1: Any): Any {
    return op<Int>({ left, right -> left / right }, o, o1)
        ?: op<Double>({ left, right -> left / right }, o, o1)
        ?: op<Float>({ left, right -> left / right }, o, o1)
        ?: opAsDouble({ left, right -> left / right }, o, o1)
        ?: throw EvaluationError.InvalidOperation(ExpressionOperator.DIVISION, o, o1)
}

// Same-type values are compared with boxed equality
private fun opEquals(o: Any, o1: Any): Any {
    // Mixed numbers are compared as Doubles, so 1 == 1.0 is true. Float pairs also go that way. A
    // number compared with a String throws InvalidOperation rather than giving false.
    return boolOp<Int>(Int::equals, o, o1)
        ?: boolOp<Double>(Double::equals, o, o1)
        ?: boolOp<String>(String::equals, o, o1)
        ?: nullComparison({ left, right -> left == right }, o, o1)
        ?: numericComparison({ left, right -> left == right }, o, o1)
        ?: throw EvaluationError.InvalidOperation(ExpressionOperator.EQUALS, o, o1)
}

private fun opNotEquals(o: Any, o1: Any): Any {
    // Negates the same chain as opEquals, so the same type rules apply, but errors name
    // NOT_EQUALS.
    return !(boolOp<Int>(Int::equals, o, o1)
        ?: boolOp<Double>(Double::equals, o, o1)
        ?: boolOp<String>(String::equals, o, o1)
        ?: nullComparison({ left, right -> left == right }, o, o1)
        ?: numericComparison({ left, right -> left == right }, o, o1)
        ?: throw EvaluationError.InvalidOperation(ExpressionOperator.NOT_EQUALS, o, o1))
}

private fun opLT(o: Any, o1: Any): Any {
    val intCompareTo = { left: Int, right: Int -> left.compareTo(right) }
    val doubleCompareTo = { left: Double, right: Double -> left.compareTo(right) }
    // Int and Double pairs use compareTo directly. Other numeric mixes, such as Int with Double or
    // any Float or Long, are widened to Double. Strings are not ordered here and throw
    // InvalidOperation.
    return (compareOp(intCompareTo, o, o1) ?: compareOp(doubleCompareTo, o, o1))?.let { it < 0 }
        ?: numericComparison(::lessThan, o, o1)
        ?: throw EvaluationError.InvalidOperation(ExpressionOperator.LT, o, o1)
}

private fun opLTE(o: Any, o1: Any): Any {
    val intCompareTo = { left: Int, right: Int -> left.compareTo(right) }
    val doubleCompareTo = { left: Double, right: Double -> left.compareTo(right) }
    return (compareOp(intCompareTo, o, o1) ?: compareOp(doubleCompareTo, o, o1))?.let { it <= 0 }
        ?: numericComparison(::lessThanOrEqual, o, o1)
        ?: throw EvaluationError.InvalidOperation(ExpressionOperator.LTE, o, o1)
}

private fun opGT(o: Any, o1: Any): Any {
    val intCompareTo = { left: Int, right: Int -> left.compareTo(right) }
    val doubleCompareTo = { left: Double, right: Double -> left.compareTo(right) }
    return (compareOp(intCompareTo, o, o1) ?: compareOp(doubleCompareTo, o, o1))?.let { it > 0 }
        ?: numericComparison(::greaterThan, o, o1)
        ?: throw EvaluationError.InvalidOperation(ExpressionOperator.GT, o, o1)
}

private fun opGTE(o: Any, o1: Any): Any {
    val intCompareTo = { left: Int, right: Int -> left.compareTo(right) }
    val doubleCompareTo = { left: Double, right: Double -> left.compareTo(right) }
    return (compareOp(intCompareTo, o, o1) ?: compareOp(doubleCompareTo, o, o1))?.let { it >= 0 }
        ?: numericComparison(::greaterThanOrEqual, o, o1)
        ?: throw EvaluationError.InvalidOperation(ExpressionOperator.GTE, o, o1)
}

/**
 * These four predicates serve as the Double fallbacks for mixed-type ordering comparisons.
 */
private fun greaterThan(d: Double, d1: Double): Boolean = d.compareTo(d1) > 0

private fun greaterThanOrEqual(d: Double, d1: Double): Boolean = d.compareTo(d1) >= 0

private fun lessThan(d: Double, d1: Double): Boolean = d.compareTo(d1) < 0

private fun lessThanOrEqual(d: Double, d1: Double): Boolean = d.compareTo(d1) <= 0

/**
 * Evaluates node1 before node2. A null operand throws MissingValue naming that node, so operations
 * never receive null.
 */
private fun normalEvaluator(operation: (Any, Any) -> Any): (ExpressionTreeNode, ExpressionTreeNode, EvaluationContext) -> Any? =
    { node1, node2, context ->
        operation(
            evaluate(node1, context) ?: throw EvaluationError.MissingValue(node1),
            evaluate(node2, context) ?: throw EvaluationError.MissingValue(node2)
        )
    }

/**
 * Returns null unless both operands are instances of T, which lets callers chain attempts with the
 * elvis operator. A Long, for instance, never matches T = Int.
 */
private inline fun <reified T : Any> boolOp(function: (T, T) -> Boolean, o: Any, o1: Any): Boolean? =
    ((o as? T)?.let { left -> (o1 as? T)?.let { function(left, it) } })

private inline fun <reified T : Any> compareOp(function: (T, T) -> Int, o: Any, o1: Any): Int? =
    ((o as? T)?.let { left -> (o1 as? T)?.let { function(left, it) } })

private inline fun <reified T : Any> op(function: (T, T) -> T, o: Any, o1: Any): T? =
    ((o as? T)?.let { left -> (o1 as? T)?.let { function(left, it) } })

/**
 * Gives null when both values are present. Otherwise the function receives which sides are null.
 */
private fun nullComparison(function: (Boolean, Boolean) -> Boolean, o: Any?, o1: Any?): Boolean? {
    if (o != null && o1 != null) {
        return null
    }
    return function(o == null, o1 == null)
}

/**
 * Gives null as soon as either operand is not numeric, without calling the function.
 */
private fun numericComparison(function: (Double, Double) -> Boolean, o: Any, o1: Any): Boolean? {
    return function(asDouble(o) ?: return null, asDouble(o1) ?: return null)
}

/**
 * Same widening as numericComparison, but returns the Double result of the arithmetic.
 */
private fun opAsDouble(function: (Double, Double) -> Double, o: Any, o1: Any): Double? {
    return function(asDouble(o) ?: return null, asDouble(o1) ?: return null)
}
