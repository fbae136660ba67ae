/*
 * Provides a macro that returns the last list element for which a predicate expression is true, or
 * null if none match. The first argument must evaluate to a list whose elements all convert to
 * namespaces. The second argument is evaluated once per element, with that element bound to the
 * name element in an overlay namespace on top of the caller's context.
 */
package fi.selbenix.maggio.library.n3k.macros

import fi.selbenix.common.appconfig.n3k.ExpressionTreeNode
import fi.selbenix.maggio.library.n3k.EvaluationContext
import fi.selbenix.maggio.library.n3k.Macro
import fi.selbenix.maggio.library.n3k.MapNamespace
import fi.selbenix.maggio.library.n3k.RunError
import fi.selbenix.maggio.library.n3k.asNamespace
import fi.selbenix.maggio.library.n3k.evaluate

object LastWhere : Macro {
    override fun run(
        args: List<ExpressionTreeNode>,
        context: EvaluationContext
    ): Any? {
        if (args.size != 2) throw RunError.BadNumberOfArguments(2, args.size)

        val value = evaluate(args[0], context)
            ?: throw RunError.MissingRequiredValue(args[0])
        // Every element is converted up front, so one null or unconvertible element fails the
        // whole call even when a later element would match.
        val collection = (value as? List<*>)
            ?.map { element ->
                element
                    ?.asNamespace()
                    ?: throw RunError.ParameterConversionFailure(0, value, "List<EvaluationNamespace>")
            }
            ?: throw RunError.ParameterConversionFailure(0, value, "List<*>")

        // Walking the reversed list makes the first match found the last one in the original
        // order.
        collection.reversed().forEach { element ->
            val subContext = context.withOverlayNamespace(MapNamespace(mapOf("element" to element)))
            val result = evaluate(args[1], subContext)
            // A non-Boolean predicate result throws rather than counting as false.
            val matches = result as? Boolean
                ?: throw RunError.ReturnValueConversionFailure(result, Boolean::class.toString())

            if (matches) return element
        }

        return null
    }
}
