package fi.selbenix.maggio.library.util

import java.io.File
import java.util.concurrent.Executor
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * This polls every 100 ms until the file exists or it is stopped, then runs completion once on
 * callbackExecutor.
 */
class LocalFileObserver(private val filePath: String,
                        private val executor: ScheduledExecutorService,
                        private val callbackExecutor: Executor,
                        private val completion: () -> Unit) {

    @Volatile
    private var stopped = false

    init {
        // The first check runs on the constructing thread.
        checkFile()
    }

    /** Ends the polling; the completion isn't run after the next check. */
    fun stop() {
        stopped = true
    }

    private fun checkFile() {
        if (stopped) return
        if (File(filePath).exists()) {
            callbackExecutor.execute { completion() }
        } else {
            executor.schedule({ checkFile() }, 100, TimeUnit.MILLISECONDS)
        }
    }

}
