/*
 * Groups three Double layout measurements named width, separator and sides.
 */
package fi.selbenix.maggio.library.n3k

data class Columns(
    val width: Double,
    val separator: Double,
    val sides: Double
)
