/*
 * Makes a fresh Handler on the main looper for each call; commands run in the order posted, after
 * the main thread's current work.
 */
package fi.selbenix.common

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

/**
 * Runs each command on the main thread, posted even when already there.
 */
object UiThreadExecutor : Executor {
    override fun execute(command: Runnable) {
        Handler(Looper.getMainLooper()).post(command)
    }
}
