/*
 * Delayed one-shot execution behind an interface, with no cancellation offered.
 */
package fi.selbenix.maggio.library.paywall

/**
 * Runs a function once, delay milliseconds from now.
 */
interface ScheduledRunner {
    fun schedule(delay: Long, function: () -> Unit)
}
