/*
 * Binds one ImageView to front images held by NewsFeedFrontImagesStore. loadArticleFrontImage
 * records the requested path and asks the store to load it. The store later calls
 * imageAvailableAtPath on this listener, which resolves the stored file and hands it to Picasso on
 * the UI thread. Both paths share the requestedImagePath and invalidated fields, so a late
 * callback for an older article, or one arriving after invalidate, is dropped. The loader
 * registers itself as a store listener when constructed.
 */
package fi.selbenix.maggio.library.news

import android.graphics.Bitmap
import android.widget.ImageView
import com.squareup.picasso.Picasso
import fi.selbenix.common.UiThreadExecutor
import fi.selbenix.common.rx.success
import fi.selbenix.maggio.library.assetpacks.AssetPack
import fi.selbenix.maggio.library.util.PicassoHolder
import io.reactivex.Single

/**
 * Loads front images to image views.
 * When an image is requested, it will be automatically loaded when the image is available.
 */
class NewsFeedFrontImageLoader(
        private val imagesStore: NewsFeedFrontImagesStore,
        private val pathProvider: (String) -> String,
        private val imageView: ImageView,
        private val assetPack: AssetPack?) :
        NewsFeedFrontImagesStore.NewsFeedFrontImagesStoreListener {
    private var invalidated: Boolean = false
    private var requestedImagePath: String? = null

    private val picasso: Single<Picasso> = PicassoHolder.picasso
    private val mainThreadExecutor = UiThreadExecutor

    init {
        imagesStore.addListener(this)
    }

    fun invalidate() {
        invalidated = true
        picasso.success { it.cancelRequest(imageView) }
    }

    fun loadArticleFrontImage(article: NewsArticle) {
        val path = pathProvider(article.uuid().toString())
        // Only a change of article cancels the pending request and clears the view; requesting the
        // same path again keeps the current image so it can serve as the placeholder.
        if (requestedImagePath != path) {
            picasso.success { it.cancelRequest(imageView) }
            imageView.setImageDrawable(null)
        }

        requestedImagePath = path
        invalidated = false
        imagesStore.loadImage(path)
    }

    fun loadPlaceholder() {
        assetPack?.getFilePath("list_image_placeholder_small_two_column.png")?.let {
            loadImageFromPath(it)
        }
    }

    fun placeholderIsAvailable() = assetPack?.getFilePath("list_image_placeholder_small_two_column.png") != null

    // NewsFeedFrontImagesStoreListener

    override fun imageAvailableAtPath(path: String) {
        if (invalidated) return
        if (requestedImagePath != path) return

        imagesStore.storedImagePath(path) { actualPath ->
            if (actualPath == null) return@storedImagePath

            mainThreadExecutor.execute {
                // Checked again on the UI thread because another article may have been requested,
                // or invalidate called, while the stored path was being resolved.
                if (requestedImagePath == path && !invalidated) {
                    picasso.success { it.cancelRequest(imageView) }
                    loadImageFromPath(actualPath)
                }
            }
        }
    }

    // internal

    internal fun loadImageFromPath(path: String) {
        picasso.success {
            val requestCreator = it.load("file://$path")
                    .config(Bitmap.Config.RGB_565)
                    .fit()
                    .centerCrop()
            // A currently shown image becomes the placeholder with no fade, so swapping one image
            // for another does not flash an empty view.
            val drawable = imageView.drawable
            if (drawable != null) {
                requestCreator.placeholder(drawable)
                        .noFade()
            }
            requestCreator.into(imageView)
        }
    }
}
