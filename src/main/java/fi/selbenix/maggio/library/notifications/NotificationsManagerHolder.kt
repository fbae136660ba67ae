/*
 * Holds the single notifications manager. configure creates it, and every later configure replaces
 * it.
 */
package fi.selbenix.maggio.library.notifications

import android.app.Application
import android.content.Context

/**
 * The app's notifications manager; reading it before configure throws.
 */
object NotificationsManagerHolder {
    private var manager: NotificationsManager? = null

    fun configure(context: Context, application: Application) {
        // The lambda always returns the context given here.
        manager = NotificationsManager({ context }, application)
    }

    /**
     * The JVM name gives Java callers a getter called notificationsManager.
     */
    @get:JvmName("notificationsManager")
    val notificationsManager: NotificationsManager
        get() = manager ?: throw IllegalStateException("notifications manager not configured")

    fun getNotificationsManager(): NotificationsManager = notificationsManager
}
