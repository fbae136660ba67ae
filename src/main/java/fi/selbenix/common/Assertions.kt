/*
 * A failed check never throws: it logs an error carrying an AssertionError's stack trace, then
 * calls the callback that was set last, if any.
 */
package fi.selbenix.common

import android.os.Looper

/**
 * Soft assertions: a failure is logged with its stack and reported through the callback, and the
 * program goes on.
 */
object Assertions {
    private var assertionCallback: (() -> Unit)? = null

    @JvmStatic
    fun setAssertionCallback(callback: () -> Unit) {
        assertionCallback = callback
    }

    @JvmStatic
    fun assertTrue(condition: Boolean) {
        if (!condition) fail("Assertion failed")
    }

    @JvmStatic
    fun assertMainThread() {
        // A thread without a looper gets null here, so it fails this check and passes
        // assertNotMainThread.
        if (Looper.myLooper() != Looper.getMainLooper()) fail("Not on the main thread")
    }

    @JvmStatic
    fun assertNotMainThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) fail("On the main thread")
    }

    private fun fail(message: String) {
        // Depth 2 skips the frames of fail and of the public check, so the log tag names the class
        // that made the check.
        Log.log(Log.ERROR, message, AssertionError(message), 2)
        assertionCallback?.invoke()
    }
}
