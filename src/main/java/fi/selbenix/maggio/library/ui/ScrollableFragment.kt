/*
 * Lets the host reset a page's scroll; viewContainsItems defaults to true.
 */
package fi.selbenix.maggio.library.ui

/** A library page that can scroll back to its top. */
interface ScrollableFragment {
    fun resetScroll()

    fun viewContainsItems(): Boolean = true
}
