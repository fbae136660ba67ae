/*
 * A process-wide flag marked volatile, so a read on any thread sees the latest write; JvmStatic
 * lets Java read it as a static field.
 */
package fi.selbenix.common.ui.tabbar

/**
 * Whether the library (the activity holding the tabs) is on screen; its activity sets this when
 * it resumes and pauses.
 */
object LibraryVisibilityTracker {
    @JvmStatic
    @Volatile
    var isLibraryVisible = false
}
