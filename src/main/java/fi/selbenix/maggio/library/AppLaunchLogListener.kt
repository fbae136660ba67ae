/*
 * Receives launch log text and the number of launch steps done.
 */
package fi.selbenix.maggio.library

interface AppLaunchLogListener {
    fun onLogChanged(text: String)

    fun onStepCompleted(totalNumberOfCompletedSteps: Int)
}
