/*
 * Carries a rejected colour value, which its message also shows.
 */
package fi.selbenix.maggio.library.n3k

class InvalidColorException(val value: Any) : Exception("Invalid color: $value")
