/*
 * Tracks whether a remote data update is running and broadcasts start and finish events to
 * listeners held by weak references. Both entry points set isUpdating before notifying, so
 * listeners that read the flag see the new state. Listeners are added once by identity, and
 * cleared references are skipped rather than pruned.
 */
package fi.selbenix.maggio.library.ui

import java.lang.ref.WeakReference

class RemoteDataUpdateCoordinator {
  var isUpdating = false
    private set

  interface RemoteDataUpdateCoordinatorListener {
    fun onStartedUpdatingData()
    fun onFinishedUpdatingData()
  }

  private val listeners = mutableListOf<WeakReference<RemoteDataUpdateCoordinatorListener>>()

  fun notifyListenersOnStartedUpdatingData() {
    for (listener in listeners) {
      listener.get()?.onStartedUpdatingData()
    }
  }

  fun notifyListenersOnFinishedUpdatingData() {
    for (listener in listeners) {
      listener.get()?.onFinishedUpdatingData()
    }
  }

  fun onFinishedUpdatingData() {
    isUpdating = false
    notifyListenersOnFinishedUpdatingData()
  }

  fun onStartedUpdatingData() {
    isUpdating = true
    notifyListenersOnStartedUpdatingData()
  }

  fun addListener(listener: RemoteDataUpdateCoordinatorListener) {
    // Checks identity, so adding the same object twice keeps a single entry.
    if (listeners.none { it.get() === listener }) listeners.add(WeakReference(listener))
  }

  fun removeListener(listener: RemoteDataUpdateCoordinatorListener) {
    // Matches by identity; entries whose referent was already collected stay in the list.
    listeners.removeAll { weakRef -> weakRef.get() === listener }
  }
}
