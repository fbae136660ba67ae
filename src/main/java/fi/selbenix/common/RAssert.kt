/*
 * Hands the condition to Assertions.assertTrue, so a failure logs and the program goes on.
 */
package fi.selbenix.common

/**
 * Assertion for layout values; a failure goes through [Assertions].
 */
object RAssert {
    @JvmStatic
    fun assert(condition: Boolean) {
        Assertions.assertTrue(condition)
    }
}
