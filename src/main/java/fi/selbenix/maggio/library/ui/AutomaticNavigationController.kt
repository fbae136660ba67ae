/*
 * Shared mutable registry of swiper scrollers keyed by group id.
 */
package fi.selbenix.maggio.library.ui

/** The resumed library swipers, by group id, for navigating to a tab from outside. */
object AutomaticNavigationController {
    val swiperScrollers: MutableMap<String, SwiperScroller> = mutableMapOf()
}
