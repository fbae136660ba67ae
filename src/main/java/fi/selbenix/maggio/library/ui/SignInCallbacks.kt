/*
 * Lets library pages ask the hosting activity for sign-in, either on its own or on behalf of an
 * issue.
 */
package fi.selbenix.maggio.library.ui

import fi.selbenix.editions.internal.catalog.CatalogEntry

/** Implemented by the activity that can show sign-in. */
interface SignInCallbacks {
    fun showLogin()

    /** Sign-in started for an issue, which is opened once signed in. */
    fun onSignIn(issue: CatalogEntry?)
}
