/*
 * A macro that evaluates its call arguments in the caller's context and binds them, in order, to
 * its template parameter names.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.appconfig.n3k.ExpressionTreeNode

@Suppress("UNCHECKED_CAST")
internal data class ExpressionMacro(val expression: ExpressionTreeNode, val templateParams: List<String>) : Macro {
    override fun run(args: List<ExpressionTreeNode>, context: EvaluationContext): Any? {
        val evaluatedArguments = args.map { evaluate(it, context) }
        // zip stops at the shorter list, so extra arguments are dropped and parameters without
        // arguments are left unbound in the overlay.
        val overlayMap = mapOf(*templateParams.zip(evaluatedArguments).toTypedArray())
        // The body is evaluated with the bound parameters layered over the caller's context.
        return evaluate(expression, context.withOverlayNamespace(MapNamespace(overlayMap)))
    }
}
