package fi.selbenix.maggio.library.util

import java.io.File
import java.util.concurrent.Executor
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * This polls every 100 ms with no limit until the file exists, then runs completion once on
 * callbackExecutor.
 */
class LocalFileObserver(private val filePath: String,
                        private val executor: ScheduledExecutorService,
                        private val callbackExecutor: Executor,
                        private val completion: () -> Unit) {

    init {
        // The first check runs on the constructing thread.
        checkFile()
    }

    private fun checkFile() {
        if (File(filePath).exists()) {
            callbackExecutor.execute { completion() }
        } else {
            executor.schedule({ checkFile() }, 100, TimeUnit.MILLISECONDS)
        }
    }

}
