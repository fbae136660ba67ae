/*
 * Reads an asset pack's raw data, font files and images through three lookup functions keyed by
 * file name. The companion builds either direct readers or readers wrapped by memoized. Each
 * memoized reader keeps its non-null results in its own LruCache of at most 20 entries, so a
 * repeated name skips the pack. Null results are never cached and are fetched again on each call.
 */
package fi.selbenix.maggio.library.n3k

import android.graphics.drawable.Drawable
import android.util.LruCache
import fi.selbenix.maggio.library.assetpacks.AssetPack
import java.io.File

data class AssetAccess(
    private val dataForFile: (file: String) -> ByteArray?,
    private val fontFile: (file: String) -> File?,
    private val loadImage: (file: String) -> Drawable?,
) {

    fun data(name: String): ByteArray? {
        return dataForFile(name)
    }

    fun font(name: String): File? {
        return fontFile(name)
    }

    fun image(name: String): Drawable? {
        return loadImage(name)
    }

    companion object {

        @JvmStatic
        fun newCachingWithAssetPack(assetPack: AssetPack): AssetAccess {
            return AssetAccess(
                dataForFile = LruCache<String, ByteArray>(20).memoized(assetPack.packData()),
                fontFile = LruCache<String, File>(20).memoized(assetPack.packFont()),
                loadImage = LruCache<String, Drawable>(20).memoized(assetPack.packImage()),
            )
        }

        /**
         * The caching access of the asset pack, for the pack's directory.
         */
        @JvmStatic
        fun useDir(assetPack: AssetPack): AssetAccess = newCachingWithAssetPack(assetPack)

        /**
         * Builds readers without a cache, so every call goes to the asset pack.
         */
        @JvmStatic
        fun newWithAssetPack(assetPack: AssetPack): AssetAccess {
            return AssetAccess(
                dataForFile = assetPack.packData(),
                fontFile = assetPack.packFont(),
                loadImage = assetPack.packImage()
            )
        }
    }
}
