/*
 * Registered listeners are called one by one, on the caller's thread, each time notifyFeedsUpdated
 * runs.
 */
package fi.selbenix.maggio.library

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Tells the local news screens that the news feeds were downloaded again.
 */
object UpdateNewsFeedsNotifier {
    interface UpdateNewsFeedsNotifierListener {
        fun feedsUpdated()
    }

    /**
     * Iteration uses a snapshot, so a listener may remove itself during a notification;
     * addIfAbsent keeps duplicates out.
     */
    private val listeners = CopyOnWriteArrayList<UpdateNewsFeedsNotifierListener>()

    fun addListener(listener: UpdateNewsFeedsNotifierListener) {
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: UpdateNewsFeedsNotifierListener) {
        listeners.remove(listener)
    }

    fun notifyFeedsUpdated() {
        listeners.forEach { it.feedsUpdated() }
    }
}
