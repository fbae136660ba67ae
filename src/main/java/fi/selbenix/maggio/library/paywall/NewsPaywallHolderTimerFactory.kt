/*
 * Converts an absolute fire date into a delay from now and returns a new HandlerRunner that has
 * already scheduled the function. For example, a date 5000 ms ahead gives a delay of 5000; a past
 * date gives a negative delay.
 */
package fi.selbenix.maggio.library.paywall

import java.util.Date

internal object NewsPaywallHolderTimerFactory : (Date, () -> Unit) -> HandlerRunner {
    override fun invoke(
        fireDate: Date,
        function: () -> Unit,
    ): HandlerRunner {
        val timer = fireDate.time - Date().time
        return HandlerRunner().apply {
            schedule(
                delay = timer,
                function = function,
            )
        }
    }
}
