package fi.selbenix.maggio.library.news

import fi.selbenix.common.IntSize
import fi.selbenix.common.appconfig.n3k.ImageNode
import fi.selbenix.common.ui.ScaledImageUrlProvider
import fi.selbenix.maggio.library.n3k.DisplayItem
import fi.selbenix.maggio.library.n3k.Size
import java.net.URL
import kotlin.math.max

/**
 * Generates URLs with proper parameters for downloading some News API [DisplayItem.Image]s into
 * the current layout.
 *
 * News API images have [ImageNode.SizeParameters] that dictate what the size of the image should
 * be. The image servers support returning images that are scaled to a specified size.
 *
 * There are two kinds of sizes to be considered:
 *
 *   1. The screen size.
 *   2. The layout size.
 *
 * Users of this class do not need to worry about [ImageNode.SizeParameters], this class will
 * generate the right URL based on what is asked for from it.
 */
class News3000ImageURLMaker(
    private val scaledURLMaker: ScaledURLMaker = ScaledURLMaker.default,

    // If this isn't square, a scaled image will possibly be returned that will do screen size
    // filling but have parts outside the screen.
    screenSize: Size,
    private val screenScale: Int
) {

    /**
     * Squares the longer side, e.g. 1080x1920 becomes 1920x1920, so a fit covers the screen in
     * either orientation.
     */
    private val screenSize: Size = screenSize.let {
        val biggestSide = max(it.width, it.height)
        Size(biggestSide, biggestSide)
    }

    private fun makeUrl(url: URL, size: Size, scale: Int, mode: ScaledImageUrlProvider.ScaledImageMode): URL? {
        // Rounding up keeps a fractional size from asking for an image a pixel too small.
        return scaledURLMaker.call(url, size.rounded(Size.RoundMode.UP), scale, mode)
    }

    fun layoutUrl(image: DisplayItem.Image, scale: Int): URL? {
        val url = image.url ?: return null
        return layoutUrl(url, image.size, scale)
    }

    fun urlForImage(image: DisplayItem.Image): URL? =
        when (val url = image.url) {
            null -> null
            else -> when (image.sizeParameters) {
                // SCREEN always uses screenScale and ignores any caller scale.
                ImageNode.SizeParameters.SCREEN -> makeUrl(url, image.size.aspectFitInEnclosing(screenSize), screenScale, ScaledImageUrlProvider.ScaledImageMode.CROP)
                ImageNode.SizeParameters.LAYOUT -> layoutUrl(url, image.size, screenScale)
                // NONE returns the URL unchanged, with no size parameters added.
                ImageNode.SizeParameters.NONE -> url
            }
        }

    private fun layoutUrl(url: URL, size: Size, scale: Int) =
        makeUrl(url, size, scale, ScaledImageUrlProvider.ScaledImageMode.CROP)

    data class ScaledURLMaker(
        val call: (URL, Size, Int, ScaledImageUrlProvider.ScaledImageMode) -> URL?
    ) {
        companion object {
            val default = ScaledURLMaker { url, size, scale, contentMode ->
                try {
                    // The size was already rounded up, so toInt() drops no fraction. Any failure
                    // building the URL yields null instead of throwing.
                    URL(ScaledImageUrlProvider.scaledImageUrl(
                        url.toString(),
                        IntSize(size.width.toInt(), size.height.toInt()),
                        scale,
                        contentMode
                    ))
                } catch (e: Exception) {
                    null
                }
            }
        }
    }
}
