/*
 * Fans launch progress out to every registered listener on the caller's thread.
 */
package fi.selbenix.maggio.library

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Passes launch log lines and step reports on to every registered listener.
 */
object MaggioLaunchLogListenerHolder : AppLaunchLogListener {
    /**
     * Copy-on-write lets listeners add or remove themselves during a dispatch without disturbing
     * it, and addIfAbsent keeps a single copy of each listener.
     */
    private val listeners = CopyOnWriteArrayList<AppLaunchLogListener>()

    fun addAppLaunchLogListener(listener: AppLaunchLogListener) {
        listeners.addIfAbsent(listener)
    }

    fun removeAppLaunchLogListener(listener: AppLaunchLogListener) {
        listeners.remove(listener)
    }

    override fun onLogChanged(text: String) {
        listeners.forEach { it.onLogChanged(text) }
    }

    override fun onStepCompleted(totalNumberOfCompletedSteps: Int) {
        listeners.forEach { it.onStepCompleted(totalNumberOfCompletedSteps) }
    }
}
