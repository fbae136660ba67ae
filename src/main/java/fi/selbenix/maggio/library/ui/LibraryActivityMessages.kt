/*
 * One enum constant per message code, each carrying its integer value.
 */
package fi.selbenix.maggio.library.ui

/** Message codes of LibraryActivityHandler. */
enum class LibraryActivityMessages(val value: Int) {
    MSG_OPEN_ISSUE(1),
}
