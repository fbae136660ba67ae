/*
 * Passes a front tab change on to every registered listener, each held weakly so that registering
 * does not keep it alive.
 */
package fi.selbenix.maggio.library.ui

import java.lang.ref.WeakReference

/** Tells a group's swiper which front tab the article reader moved to. */
class FrontTabTracker {
    interface Listener {
        fun onFrontTabChanged(tabId: String)
    }

    private val listeners = mutableListOf<WeakReference<Listener>>()

    fun addListener(listener: Listener) {
        // Registering the same listener twice is ignored, compared by identity.
        if (listeners.none { it.get() === listener }) listeners.add(WeakReference(listener))
    }

    fun frontTabChangedToTab(tabId: String) {
        listeners.forEach { it.get()?.onFrontTabChanged(tabId) }
    }
}
