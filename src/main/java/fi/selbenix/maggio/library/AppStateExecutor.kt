/*
 * Queues commands while the launch is not done and runs them when MaggioStandalone reports OK,
 * then stops listening.
 */
package fi.selbenix.maggio.library

import java.util.concurrent.Executor

/**
 * Runs each command once the app state is OK: at once when it already is, otherwise on the state
 * change, in the order given.
 */
class AppStateExecutor : Executor, MaggioStandalone.AppStateListener {
    private val pending = ArrayList<Runnable>()

    override fun execute(command: Runnable) {
        if (MaggioStandalone.state == AppState.OK) {
            command.run()
            return
        }
        synchronized(pending) { pending += command }
        // addIfAbsent in MaggioStandalone keeps repeated calls from registering this executor
        // twice.
        MaggioStandalone.addAppStateListener(this)
    }

    override fun onAppStateChanged(newState: AppState, errorMessage: String?) {
        if (newState != AppState.OK) return
        MaggioStandalone.removeAppStateListener(this)
        val commands = synchronized(pending) { pending.toList().also { pending.clear() } }
        // Commands run outside the lock, on the thread that delivers the state change, so a
        // command may queue another.
        commands.forEach { it.run() }
    }
}
