/*
 * Lets Kotlin callers pass the block last to Handler.postAtTime and postDelayed by reordering the
 * arguments.
 */
package fi.selbenix.common.utils

import android.os.Handler

internal fun Handler.postAtTime(uptimeMillis: Long, token: Any, block: () -> Unit) {
    postAtTime({ block() }, token, uptimeMillis)
}

internal fun Handler.postDelayed(delayMillis: Long, block: () -> Unit) {
    postDelayed({ block() }, delayMillis)
}
