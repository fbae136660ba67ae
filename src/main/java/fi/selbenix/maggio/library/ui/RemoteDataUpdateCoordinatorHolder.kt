package fi.selbenix.maggio.library.ui

/**
 * Holds one process-wide RemoteDataUpdateCoordinator, created when the object is first accessed.
 */
object RemoteDataUpdateCoordinatorHolder {
    val remoteDataUpdateCoordinator = RemoteDataUpdateCoordinator()
}
