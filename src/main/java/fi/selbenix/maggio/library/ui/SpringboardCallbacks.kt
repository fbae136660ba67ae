/*
 * Lets springboard pages pass tapped issues and editorial picks on to their activity.
 */
package fi.selbenix.maggio.library.ui

import fi.selbenix.maggio.library.editorialpicks.EditorialPick

/** Implemented by the activity hosting springboard pages. */
interface SpringboardCallbacks {
    /** bookmarkType is the id of the tab to switch to. */
    fun onSpringboardIssueSelected(bookmarkType: String)

    fun onSpringboardEditorialPickSelected(editorialPick: EditorialPick)
}
