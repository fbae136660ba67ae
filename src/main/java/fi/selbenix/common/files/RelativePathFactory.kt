/*
 * Stores paths relative to one base folder and resolves them back against that base.
 */
package fi.selbenix.common.files

import java.io.File

/**
 * Turns paths under basePath into paths relative to it and back, so stored paths survive the
 * base folder moving.
 */
class RelativePathFactory(private val basePath: String) {
    /** The path relative to the base; a path outside it stays absolute. */
    fun relativePath(path: String): String {
        val relative = File(path).absoluteFile.toRelativeString(File(basePath).absoluteFile)
        // With base /data/app, the path /data/app/files/a.txt gives files/a.txt, while /tmp/x
        // gives ../../tmp/x; that starts with .. and so comes back as /tmp/x.
        return if (relative.startsWith("..") || File(relative).isAbsolute) File(path).absolutePath else relative
    }

    fun absolutePath(path: String): String =
        if (File(path).isAbsolute) path else File(basePath, path).absolutePath
}
