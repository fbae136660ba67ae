/*
 * Moves asset pack data from the old cache-directory folder to the files-directory folder on the
 * file-system executor. The returned promise resolves when the move is finished or when there is
 * nothing to move, and no path here rejects it.
 */
package fi.selbenix.maggio.library.assetpacks

import android.content.Context

import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.Helpers

import nl.komponents.kovenant.Promise
import nl.komponents.kovenant.deferred

fun migrateAssetPackDataIfNeeded(context: Context): Promise<Unit, Exception> {
    val deferred = deferred<Unit, Exception>()
    ExecutorPool.fsExecutor.execute {
        val oldDir = AssetPackDownloader.oldAssetPackRootFolder(context)
        if (!oldDir.exists()) {
            deferred.resolve(Unit)
            return@execute
        }

        val newDir = AssetPackDownloader.assetPackRootFolder(context)
        // renameTo can fail, for example across file systems, so the folder is copied and then
        // deleted instead.
        if (!oldDir.renameTo(newDir)) {
            // Fall back to copying when renaming fails
            Helpers.copyDirectory(oldDir, newDir)
            Helpers.deleteDirectory(oldDir)
        }
        deferred.resolve(Unit)
    }

    return deferred.promise
}
