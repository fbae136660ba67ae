/*
 * A single callback hook for tab content that must act when its tab comes into view.
 */
package fi.selbenix.common.ui.tabbar

/** A tab's content that wants to know when its tab is shown. */
interface TabVisibility {
    fun onTabDidBecomeVisible()
}
