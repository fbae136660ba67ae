/*
 * Selects which color of a DisplayColorVariants pair is used.
 */
package fi.selbenix.maggio.library.n3k

enum class ColorMode { LIGHT, DARK }
