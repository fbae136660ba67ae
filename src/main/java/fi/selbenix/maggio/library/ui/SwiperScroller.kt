/*
 * Lets pages ask the library swiper to switch to a tab, optionally scrolling to an issue
 * afterward.
 */
package fi.selbenix.maggio.library.ui

import java.util.UUID

/** Moves a library swiper to a tab. */
interface SwiperScroller {
    fun showTabFor(tabId: String)

    /** Shows the tab, then scrolls its page to the issue and calls callback. */
    fun showTabFor(tabId: String, scrollingToId: UUID, callback: () -> Unit)
}
