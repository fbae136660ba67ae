/*
 * Whole-number width and height with value equality, serializable with Java serialization.
 */
package fi.selbenix.common

data class IntSize(val width: Int, val height: Int) : java.io.Serializable
