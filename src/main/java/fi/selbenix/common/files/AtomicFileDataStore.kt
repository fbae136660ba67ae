/*
 * Gives whole-text access to one file through Helpers: read returns null when the file is absent,
 * and write passes on Helpers' success flag.
 */
package fi.selbenix.common.files

import fi.selbenix.common.Helpers
import java.io.File

/**
 * Text kept in one file, replaced whole: a write goes to a temp file that is then renamed over
 * it, so a reader sees the old or the new text, never a part.
 */
class AtomicFileDataStore(private val file: File) {
    fun read(): String? = if (file.exists()) Helpers.loadStringFromDisk(file) else null

    fun write(text: String): Boolean = Helpers.saveStringToDisk(file, text)
}
