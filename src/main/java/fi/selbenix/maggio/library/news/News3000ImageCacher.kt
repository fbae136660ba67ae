/*
 * Turns images into URLs and drops those that cannot be made or that this cacher has already
 * requested. It hands the rest to PicassoCacheWarmer.
 */
package fi.selbenix.maggio.library.news

import fi.selbenix.maggio.library.n3k.DisplayItem

/**
 * Warms the image cache with the URLs a laid out n3k feed will load, so scrolling finds them
 * ready. Each URL is requested once per cacher.
 */
class News3000ImageCacher(
    private val imageMaker: News3000ImageURLMaker,
    private val imageOperationCompletion: () -> Unit,
) {
    private val requestedUrls = HashSet<String>()

    fun cacheImages(images: List<DisplayItem.Image>) {
        // HashSet.add returns false for a URL already seen, which filters it out.
        val urls = images.mapNotNull { imageMaker.urlForImage(it) }.filter { requestedUrls.add(it.toString()) }
        PicassoCacheWarmer.precacheImages(urls)
        // Called even when no new URL remained.
        imageOperationCompletion()
    }
}
