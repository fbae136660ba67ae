/*
 * Runs a function once after a delay in milliseconds by posting it with postDelayed to the handler
 * from AndroidVersionUtils.currentLooperHandler.
 */
package fi.selbenix.maggio.library.paywall

import fi.selbenix.common.utils.AndroidVersionUtils

internal class HandlerRunner : ScheduledRunner {
    override fun schedule(delay: Long, function: () -> Unit) {
        AndroidVersionUtils.currentLooperHandler().postDelayed(
            { function() },
            delay,
        )
    }
}
