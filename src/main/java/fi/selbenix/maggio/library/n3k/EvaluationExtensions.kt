/*
 * Each extension forwards to the same-named top-level function in this package, passing the
 * receiver as the first argument. The extra argument makes the call resolve to that function
 * rather than back to the extension.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.appconfig.n3k.ExpressionTreeNode

// Receiver forms of the evaluator's functions, as the engine's files call them.

fun ExpressionTreeNode.evaluate(context: EvaluationContext): Any? = evaluate(this, context)

fun ExpressionTreeNode.evaluateConditional(context: EvaluationContext): Boolean = evaluateConditional(this, context)

fun Any.asNamespace(): EvaluationNamespace? = asNamespace(this)

fun Any.asDouble(): Double? = asDouble(this)

fun Any.forceAsDouble(): Double = forceAsDouble(this)
