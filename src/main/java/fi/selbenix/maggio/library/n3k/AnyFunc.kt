/*
 * Arguments arrive untyped as Any?, so each implementation must check their count and types
 * itself.
 */
package fi.selbenix.maggio.library.n3k

/**
 * A function callable from expressions; it gets its arguments already evaluated.
 */
interface AnyFunc {
    fun run(args: List<Any?>): Any?
}
