/*
 * Serves a local file to a WebView as a WebResourceResponse whose body stream is handed out before
 * the file may exist. The returned BlockingFileInputStream blocks reads until it is given the
 * file. A task scheduled 1 ms later on the given executor either passes in the existing file or
 * starts a LocalFileObserver that passes it in once it appears.
 */
package fi.selbenix.maggio.library.news.asset

import android.webkit.WebResourceResponse
import fi.selbenix.maggio.library.util.LocalFileObserver
import java.io.File
import java.io.InputStream
import java.util.concurrent.Executor
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

// NOTE: Class to provide interface between the InputStream and WebResourceResponse
class NewsLocalFileResponse {
    companion object Factory {
        // NOTE: Uses the file right away if it exists, otherwise waits for it with a LocalFileObserver
        private fun loadFromDisk(
            filePath: String,
            bufferedOutputStream: BlockingFileInputStream,
            executor: ScheduledExecutorService,
            callbackExecutor: Executor,
        ) {
            val fileOnDisk = File(filePath)
            if (fileOnDisk.exists()) {
                bufferedOutputStream.fileIsOnDisk(fileOnDisk)
            } else {
                LocalFileObserver(
                    filePath,
                    executor,
                    callbackExecutor,
                ) {
                    bufferedOutputStream.fileIsOnDisk(fileOnDisk)
                }
            }
        }

        fun create(
            filePath: String,
            mimeType: String,
            executor: ScheduledExecutorService,
            callbackExecutor: Executor,
        ): WebResourceResponse {
            val data = createFileWaitingInputStream(filePath, executor, callbackExecutor)
            // A null encoding leaves the text encoding unspecified; only the mime type is set.
            return WebResourceResponse(mimeType, null, data)
        }

        fun createFileWaitingInputStream(
            filePath: String,
            executor: ScheduledExecutorService,
            callbackExecutor: Executor,
        ): InputStream {
            val blockingFileInputStream = BlockingFileInputStream()

            // Scheduling the disk check instead of running it inline lets create return
            // immediately, even when it has to set up a file observer.
            executor.schedule(
                {
                    loadFromDisk(filePath, blockingFileInputStream, executor, callbackExecutor)
                },
                1,
                TimeUnit.MILLISECONDS,
            )

            return blockingFileInputStream
        }
    }
}
