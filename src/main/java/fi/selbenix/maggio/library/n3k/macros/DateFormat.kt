/*
 * Provides a macro that evaluates a date expression and a pattern expression, then formats the
 * date through the context's date formatters. A wrong argument count, a null result or a wrong
 * type raises one of the nested errors, which carry the argument index. A failure inside
 * formatting is logged and yields null instead.
 */
package fi.selbenix.maggio.library.n3k.macros

import fi.selbenix.common.Log
import fi.selbenix.common.appconfig.n3k.ExpressionTreeNode
import fi.selbenix.maggio.library.n3k.EvaluationContext
import fi.selbenix.maggio.library.n3k.Macro
import fi.selbenix.maggio.library.n3k.evaluate
import java.util.Date

object DateFormat : Macro {
    sealed class Error : Exception() {
        class BadNumberOfArguments(val count: Int) : Error()
        class BadArgumentType(
            val index: Int,
            expected: String,
            actual: String,
        ) : Error()
        class MissingArgumentValue(val index: Int) : Error()
    }

    override fun run(args: List<ExpressionTreeNode>, context: EvaluationContext): Any? {
        if (args.size != 2) throw Error.BadNumberOfArguments(args.size)

        // Arguments are evaluated in order, so a failing first argument stops the call before the
        // pattern expression is evaluated.
        val date = evaluate(args[0], context)
            .let { it ?: throw Error.MissingArgumentValue(0) }
            .let { it as? Date ?: throw Error.BadArgumentType(0, (Date::class.simpleName ?: "(unnamed type)"), (it::class.simpleName ?: "(unnamed type)")) }
        val pattern = evaluate(args[1], context)
            .let { it ?: throw Error.MissingArgumentValue(1) }
            .let { it as? String ?: throw Error.BadArgumentType(1, (String::class.simpleName ?: "(unnamed type)"), (it::class.simpleName ?: "(unnamed type)")) }

        return try {
            context.dateFormatters.formatDate(
                date,
                false,
                pattern,
                context
            )
        } catch (t: Throwable) {
            // Any Throwable, not only a pattern error, ends up here, so callers get null rather
            // than an exception.
            Log.warn("Error formatting date: $t")
            null
        }
    }
}
