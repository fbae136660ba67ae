/*
 * Implementations decide which arguments to evaluate, and in what order, through the given
 * context.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.appconfig.n3k.ExpressionTreeNode

/**
 * A callable that gets its argument expressions unevaluated and evaluates them as it needs.
 */
interface Macro {
    fun run(args: List<ExpressionTreeNode>, context: EvaluationContext): Any?
}
