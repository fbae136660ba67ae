/*
 * Shares FrontTabTracker instances process-wide through one mutable map that also accepts a null
 * key.
 */
package fi.selbenix.maggio.library.ui

object FrontTabTrackerHolder {
    /** Keyed by group id; the newest swiper of a group replaces the entry. */
    val frontTabTrackers: MutableMap<String?, FrontTabTracker> = mutableMapOf()
}
