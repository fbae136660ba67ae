/*
 * Picks the asset pack to use and installs it in AssetPackHolder. With no name or no fetch
 * instance, an empty pack is installed and success is reported at once. Otherwise an
 * AssetPackRequest downloads into the pack root folder, and its callback installs the returned
 * pack, or an empty one, before passing on the success flag.
 */
package fi.selbenix.maggio.library.assetpacks

import android.content.Context

import fi.selbenix.common.Helpers
import fi.selbenix.maggio.library.paywall.AssetPackHtmlProvider
import fi.selbenix.maggio.library.util.FetchHolder

import java.io.File

class AssetPackDownloader {
    companion object {
        @JvmStatic
        fun assetPackRootFolder(context: Context): File {
            return File(context.filesDir, "MaggioAssets")
        }

        /**
         * Older location under the cache directory, which migrateAssetPackDataIfNeeded moves into
         * assetPackRootFolder.
         */
        fun oldAssetPackRootFolder(context: Context): File {
            return File(context.cacheDir, "MaggioAssets")
        }
    }

    fun downloadAssetPack(context: Context, assetPackName: String?, completion: (Boolean) -> Unit) {
        if (assetPackName == null) {
            AssetPackHolder.injectAssetPack(AssetPack.noAssetPack())
            completion.invoke(true)
            return
        }

        val fetch = FetchHolder.fetch
        if (assetPackName.isEmpty() || fetch == null) {
            AssetPackHolder.injectAssetPack(AssetPack.noAssetPack())
            completion.invoke(true)
            return
        }

        val assetsDir = assetPackRootFolder(context).absolutePath
        val displayDpiScale = Helpers.getDisplayDpiScale(context)
        val targetDensity = context.resources.displayMetrics
        AssetPackRequest(assetPackName, assetsDir, fetch, displayDpiScale, targetDensity)
                .requestAssetPack { assetPack, successful ->
                    if (assetPack != null) {
                        AssetPackHolder.injectAssetPack(assetPack)
                        // Only a real pack reaches AssetPackHtmlProvider; the empty-pack branches
                        // leave it as it was.
                        AssetPackHtmlProvider.updateAssetPack(assetPack)
                    } else {
                        AssetPackHolder.injectAssetPack(AssetPack.noAssetPack())
                    }

                    // The flag comes from the request independently of whether a pack was
                    // returned.
                    completion.invoke(successful)
                }
    }
}
