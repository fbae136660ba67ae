/*
 * Runs the delete on the shared file-system executor, in order with the other file work there, so
 * the caller's thread never waits on it.
 */
package fi.selbenix.common

import java.io.File

object IOUtils {
    /**
     * Deletes dir and its contents on the file-system executor; failures are only logged. The
     * completion, when given, runs on the UI thread afterwards.
     */
    @JvmStatic
    fun deleteDirQuietlyInBackground(dir: File, completion: (() -> Unit)?) {
        ExecutorPool.fsExecutor.execute {
            // A directory that is already gone is neither deleted nor reported.
            if (dir.exists() && !Helpers.deleteDirectory(dir)) {
                Log.warn("Could not delete directory: $dir")
            }
            // The completion runs whether or not the delete worked.
            completion?.let { UiThreadExecutor.execute(it) }
        }
    }
}
