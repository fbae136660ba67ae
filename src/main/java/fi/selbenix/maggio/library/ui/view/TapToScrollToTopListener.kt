/*
 * A single callback for a tap that asks to scroll back to the top.
 */
package fi.selbenix.maggio.library.ui.view

interface TapToScrollToTopListener {
    fun onTapToScrollToTop()
}
