/*
 * Measures the disk space taken by downloaded editions and reports it in bytes. Each query does
 * its directory work on the background executor and hands the result to the callback on the
 * main-thread executor. The cache directory is resolved again on every call from the current
 * storage option, so a change of option applies to the next query.
 */
package fi.selbenix.editions.internal

import android.content.Context
import fi.selbenix.common.Helpers
import fi.selbenix.common.StorageOption
import fi.selbenix.editions.EditionsDiskUsageProvider
import fi.selbenix.editions.internal.util.DataStorage
import java.io.File
import java.util.UUID
import java.util.concurrent.Executor

class EditionsDiskUsageProviderImpl(
    private val context: Context,
    private val storageLocationProvider: () -> StorageOption,
    private val mainThreadExecutor: Executor,
    private val backgroundExecutor: Executor,
) : EditionsDiskUsageProvider {

    override fun diskUsageByDownloadedEdition(editionId: UUID, callback: (Long) -> Unit) {
        backgroundExecutor.execute {
            val path = DataStorage.issuesCacheDir(context, storageLocationProvider())
            if (path != null) {
                val childPath =
                    onDiskEditionPaths(path).firstOrNull { it.contains(editionId.toString()) }
                if (childPath != null) {
                    val folderSize = Helpers.getFolderSize(File(childPath))
                    mainThreadExecutor.execute {
                        callback(folderSize)
                    }
                } else
                    mainThreadExecutor.execute {
                        // An edition with no folder reports 0, the same value as an unresolved
                        // cache directory, so callers cannot tell these two cases apart.
                        callback(0L)
                    }
            } else
                mainThreadExecutor.execute {
                    callback(0L)
                }
        }
    }

    override fun totalDiskUsageByDownloadedEditionsInBytes(callback: (Long) -> Unit) {
        backgroundExecutor.execute {
            val path = DataStorage.issuesCacheDir(context, storageLocationProvider())
            if (path != null) {
                val folderSize = Helpers.getFolderSize(path)
                mainThreadExecutor.execute {
                    callback(folderSize)
                }
            } else
                mainThreadExecutor.execute {
                    callback(0L)
                }
        }
    }

    /**
     * A null or nonexistent directory yields an empty list, so the lookup above finds no folder
     * and reports 0.
     */
    private fun onDiskEditionPaths(path: File?): List<String> {
        return if (path == null || !path.exists()) {
            emptyList()
        } else {
            listFiles(path)
        }
    }

    /**
     * Only subdirectories are kept, and loose files are ignored; orEmpty turns the null that
     * File.listFiles returns on an I/O error into an empty list.
     */
    private fun listFiles(parentFile: File): List<String> = parentFile.listFiles()
        ?.filter { file -> file.isDirectory }
        ?.map { file -> file.absolutePath }.orEmpty()
}
