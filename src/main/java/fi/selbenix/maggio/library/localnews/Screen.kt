/*
 * Two destinations with no data attached; callers pick one.
 */
package fi.selbenix.maggio.library.localnews

/** The local news editor page to open. */
enum class Screen {
    EDITOR,
    EMPTY_IDS_LIST
}
