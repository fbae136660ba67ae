/*
 * Resolves editions paths under one base directory chosen by the storage option, afresh on every
 * call, so a changed option or a removed card takes effect at once. The issues directory is
 * created on every lookup, even when only one issue's directory is asked for; the issue directory
 * itself is not created.
 */
package fi.selbenix.editions.internal.util

import android.content.Context
import fi.selbenix.common.StorageOption
import java.io.File

/**
 * Where the editions data lives: the issues list file and one directory per downloaded issue,
 * under the internal files dir or the SD card's. Null when the chosen storage is not available.
 */
object DataStorage {
    private fun baseDir(context: Context, storageOption: StorageOption): File? = when (storageOption) {
        StorageOption.INTERNAL -> context.filesDir
        // This is null when no SD card files dir is available, and every path built on it is then
        // null.
        StorageOption.EXTERNAL -> StorageOption.sdCardFilesDir(context)
    }

    @JvmStatic
    fun issuesJsonFile(context: Context, storageOption: StorageOption): File? =
        baseDir(context, storageOption)?.let { File(it, "issues.json") }

    /** Created when missing. */
    @JvmStatic
    fun issuesCacheDir(context: Context, storageOption: StorageOption): File? =
        baseDir(context, storageOption)?.let { File(it, "issues") }?.also { it.mkdirs() }

    /** The directory one issue is downloaded into. */
    @JvmStatic
    fun issueDir(context: Context, storageOption: StorageOption, issueId: String): File? =
        issuesCacheDir(context, storageOption)?.let { File(it, issueId) }
}
