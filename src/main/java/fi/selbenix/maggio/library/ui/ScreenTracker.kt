/*
 * Logs each screen change with its reason and tells weakly held listeners that the user navigated.
 * Listeners are deduplicated by identity, and the class offers no way to remove one.
 */
package fi.selbenix.maggio.library.ui

import fi.selbenix.common.Log
import java.lang.ref.WeakReference

class ScreenTracker {
  private val listeners = mutableListOf<WeakReference<ScreenTrackerListener>>()

  fun currentScreenChanged(reason: String) {
    Log.debug("Current screen changed: $reason")
    notifyListeners()
  }

  private fun notifyListeners() {
    for (listener in listeners) {
      // The reason is only logged and is not passed to listeners.
      listener.get()?.onUserNavigatedToNewScreen()
    }
  }

  fun addListener(listener: ScreenTrackerListener) {
    if (listeners.none { it.get() === listener }) {
      listeners.add(WeakReference(listener))
    }
  }

  interface ScreenTrackerListener {
    fun onUserNavigatedToNewScreen()
  }
}
