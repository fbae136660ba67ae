/*
 * Counts activities that are started and not yet stopped, using the lifecycle callbacks the
 * constructor registers, so creating an instance is all it takes to begin listening. Only the step
 * from zero to one started activity reports foreground, and only the step back to zero reports
 * background; the other callbacks are ignored.
 */
package fi.selbenix.common

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Tells when the app as a whole goes to the foreground (its first activity starts) and to the
 * background (its last started activity stops).
 */
class ApplicationLifecycle(application: Application, private val callbacks: Callbacks) :
    Application.ActivityLifecycleCallbacks {
    interface Callbacks {
        fun onAppToForeground()
        fun onAppToBackground()
    }

    /**
     * Rises on each start and falls on each stop; when one activity starts before another stops,
     * the count goes 1, 2, 1 and nothing fires.
     */
    private var startedActivities = 0

    init {
        application.registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityStarted(activity: Activity) {
        startedActivities += 1
        if (startedActivities == 1) callbacks.onAppToForeground()
    }

    override fun onActivityStopped(activity: Activity) {
        startedActivities -= 1
        if (startedActivities == 0) callbacks.onAppToBackground()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
    override fun onActivityResumed(activity: Activity) = Unit
    override fun onActivityPaused(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    override fun onActivityDestroyed(activity: Activity) = Unit
}
