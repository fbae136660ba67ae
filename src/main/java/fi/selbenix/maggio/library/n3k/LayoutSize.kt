/*
 * An immutable width and height pair, compared by value.
 */
package fi.selbenix.maggio.library.n3k

data class LayoutSize(val width: Double, val height: Double)
