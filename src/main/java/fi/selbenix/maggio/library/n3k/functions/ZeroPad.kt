/*
 * Exposes a two-argument function that converts both arguments to Int and returns the first as a
 * decimal string, left-padded with zeros to the width given by the second.
 */
package fi.selbenix.maggio.library.n3k.functions

import fi.selbenix.maggio.library.n3k.AnyFunc
import fi.selbenix.maggio.library.n3k.RunError

val zeroPadFunc: AnyFunc = object : AnyFunc {
    override fun run(args: List<Any?>): Any? {
        if (args.size != 2) throw RunError.BadNumberOfArguments(2, args.size)

        val number = numberAsInt(args[0])
            ?: throw RunError.ParameterConversionFailure(0, args[0], Int::class.toString())
        val width = numberAsInt(args[1])
            ?: throw RunError.ParameterConversionFailure(1, args[1], Int::class.toString())

        return zeroPad(number, width)
    }
}

private fun zeroPad(number: Int, width: Int): String {
    // The width goes into the format string, so zeroPad(7, 3) gives "007", while a number already
    // wider than the width is not cut.
    return "%0${width}d".format(number)
}
