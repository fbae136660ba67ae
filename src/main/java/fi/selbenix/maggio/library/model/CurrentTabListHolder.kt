/*
 * Shared mutable map of each swiper's current tabs, keyed by group id. LinkedHashMap iterates in
 * insertion order.
 */
package fi.selbenix.maggio.library.model

/**
 * The tabs each swiper shows now, by group id, for swiping from article to article across them.
 */
object CurrentTabListHolder {
    @JvmField
    val tabsConfiguration: MutableMap<String, Array<TabConfiguration>> = LinkedHashMap()

    fun getTabsConfiguration(): MutableMap<String, Array<TabConfiguration>> = tabsConfiguration
}
