/*
 * Builds the name-to-callable map that expression evaluation starts from. round uses roundToLong,
 * so halves round up: 2.5 gives 3.0 and -2.5 gives -2.0. floor, ceil and round read only their
 * first argument.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.maggio.library.n3k.functions.zeroPadFunc
import fi.selbenix.maggio.library.n3k.macros.DateFormat
import fi.selbenix.maggio.library.n3k.macros.LastWhere
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.roundToLong

/**
 * Every argument must convert to a Double; the first one that does not is reported with its index.
 */
private fun numberFunc(name: String, function: (List<Double>) -> Double): AnyFunc = object : AnyFunc {
    override fun run(args: List<Any?>): Any? {
        // Rejecting an empty list means the !! in max and min never meets null.
        if (args.isEmpty()) throw RunError.BadNumberOfArguments(1, 0)
        val numbers = args.mapIndexed { index, arg ->
            arg?.asDouble() ?: throw RunError.ParameterConversionFailure(index, arg, Double::class.toString())
        }
        return function(numbers)
    }

    override fun toString() = name
}

private val notFunc: AnyFunc = object : AnyFunc {
    override fun run(args: List<Any?>): Any? {
        // Takes exactly one Boolean; numbers and other values are rejected, not treated as truthy.
        if (args.size != 1) throw RunError.BadNumberOfArguments(1, args.size)
        val value = args[0] as? Boolean ?: throw RunError.ParameterConversionFailure(0, args[0], Boolean::class.toString())
        return !value
    }
}

/**
 * The functions and macros every expression can call.
 */
fun makeStandardFunctionsMap(): Map<String, Any> = mapOf(
    "max" to numberFunc("max") { it.maxOrNull()!! },
    "min" to numberFunc("min") { it.minOrNull()!! },
    "floor" to numberFunc("floor") { floor(it[0]) },
    "ceil" to numberFunc("ceil") { ceil(it[0]) },
    "round" to numberFunc("round") { it[0].roundToLong().toDouble() },
    "not" to notFunc,
    "zeroPad" to zeroPadFunc,
    "dateFormat" to DateFormat,
    "lastWhere" to LastWhere,
)
