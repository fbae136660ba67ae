/*
 * A fun interface, so a lambda that returns dp can implement it.
 */
package fi.selbenix.maggio.library.news

/** The width in dp that a news list lays its cells out in. */
fun interface ContentWidthProvider {
    fun contentWidthDP(): Int
}
