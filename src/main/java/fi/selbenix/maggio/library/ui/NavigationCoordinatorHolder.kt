/*
 * Holds one mutable, module-internal reference shared across the process.
 */
package fi.selbenix.maggio.library.ui

/** The coordinator of the newest LibraryActivity; null before one is built. */
internal object NavigationCoordinatorHolder {
    var navigationCoordinator: NavigationCoordinator? = null
}
