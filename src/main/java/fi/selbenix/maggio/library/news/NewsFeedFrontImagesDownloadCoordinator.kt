/*
 * Starts the download of a feed's front images, and refuses up front when offline unless the
 * download is forced. Each article's image size is the size calculator's retina maximum, and the
 * thumbnailImages flag set at construction goes with every request.
 */
package fi.selbenix.maggio.library.news

import fi.selbenix.common.networking.NetworkStateProvider
import nl.komponents.kovenant.Promise

/**
 * Downloads a feed's front images, each in the largest size its list layout can show.
 */
class NewsFeedFrontImagesDownloadCoordinator(
    private val downloader: NewsFeedFrontImagesDownloader,
    private val networkStateProvider: NetworkStateProvider,
    private val sizeCalculator: NewsFeedFrontImagesSizeCalculator,
    private val thumbnailImages: Boolean,
) {
    /**
     * Without shouldForceDownload nothing is requested while offline, and the promise fails.
     */
    fun downloadFrontImages(articles: Array<NewsArticle>, shouldForceDownload: Boolean): Promise<Unit, Exception> {
        // A forced download skips the connectivity check, so it is attempted even while offline.
        if (!shouldForceDownload && !networkStateProvider.isInternetConnectionAvailable()) {
            return Promise.ofFail(Exception("No internet connection"))
        }
        return downloader.downloadImages(articles, thumbnailImages) { article ->
            sizeCalculator.maxSizeForFrontImage(article, retina = true)
        }
    }
}
