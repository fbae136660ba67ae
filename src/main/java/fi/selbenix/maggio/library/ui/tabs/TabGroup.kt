/*
 * Placement groups that SlidingTabLayout uses to pick each tab's strip.
 */
package fi.selbenix.maggio.library.ui.tabs

/** Where a tab is pinned in the tab bar. */
enum class TabGroup {
    TAB_GROUP_LEFT,
    TAB_GROUP_CENTER,
    TAB_GROUP_RIGHT,
}
