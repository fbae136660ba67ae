/*
 * Holds one process-wide EntitlementsAlertsCoordinator, created when the object is first accessed.
 */
package fi.selbenix.maggio.library.ui

object EntitlementsAlertsCoordinatorHolder {
    val entitlementsAlertsCoordinator = EntitlementsAlertsCoordinator()
}
