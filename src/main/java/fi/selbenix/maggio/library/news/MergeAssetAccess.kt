/*
 * Wraps a lookup from file name to bytes. The asset-pack factory reads the named file from the
 * pack and throws FileNotFoundException with that name when the pack has no such file.
 */
package fi.selbenix.maggio.library.news

import fi.selbenix.maggio.library.assetpacks.AssetPack
import java.io.FileNotFoundException

data class MergeAssetAccess(
    private val dataForFile: (fileName: String) -> ByteArray,
) {

    fun data(name: String): ByteArray {
        return dataForFile(name)
    }

    companion object {
        @JvmStatic
        fun newWithAssetPack(assetPack: AssetPack): MergeAssetAccess {
            // Each data call reads the file's bytes again, and nothing is cached here.
            return MergeAssetAccess { fileName -> assetPack.getFile(fileName)?.readBytes() ?: throw FileNotFoundException(fileName) }
        }
    }
}
