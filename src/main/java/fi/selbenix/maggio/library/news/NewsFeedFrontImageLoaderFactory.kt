/*
 * Hands each image view a front image loader that shares this factory's image store and path
 * function, using the asset pack current at that call.
 */
package fi.selbenix.maggio.library.news

import android.widget.ImageView
import fi.selbenix.maggio.library.assetpacks.AssetPackHolder

/** Makes front image loaders for one feed's image folder. */
class NewsFeedFrontImageLoaderFactory(
    private val imagesStore: NewsFeedFrontImagesStore,
    private val pathProvider: (String) -> String,
) {
    fun loader(imageView: ImageView) = NewsFeedFrontImageLoader(imagesStore, pathProvider, imageView, AssetPackHolder.assetPack)
}
