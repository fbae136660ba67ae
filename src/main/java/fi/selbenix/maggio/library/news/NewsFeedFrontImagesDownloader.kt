/*
 * Downloads list images for a feed's articles into the store's folder for that feed. On a
 * background executor, downloadImages builds a Manifest with one file per article that has a
 * non-empty listImageUrl and a non-zero size, then passes it to Fetch. Each finished file is
 * reported to the store through newImageAvailable, so listening loaders can show it. The returned
 * promise settles on overall success or failure, and the store is asked to purge the feed's images
 * given the current articles.
 */
package fi.selbenix.maggio.library.news

import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.Helpers
import fi.selbenix.common.IntSize
import fi.selbenix.common.Mutable
import fi.selbenix.common.ui.ScaledImageUrlProvider
import fi.selbenix.richiefetch.Fetch
import fi.selbenix.richiefetch.download.Download
import fi.selbenix.richiefetch.manifest.Manifest
import fi.selbenix.richiefetch.manifest.ManifestFile
import java.io.File
import nl.komponents.kovenant.Promise
import nl.komponents.kovenant.deferred

class NewsFeedFrontImagesDownloader(
        private val feedUrl: String,
        private val imagesStore: NewsFeedFrontImagesStore,
        private val fetch: Fetch,
        private val screenScale: Int,
        private val imagePathProvider: (String) -> String) {

    fun downloadImages(articles: Array<NewsArticle>, thumbnailImages: Boolean, imageSizeProvider: (NewsArticle) -> IntSize): Promise<Unit, Exception> {
        val deferred = deferred<Unit, Exception>()
        backgroundExecutor.execute {
            val manifest = manifestFromArticles(articles, imageSizeProvider)
            // An empty manifest resolves the promise at once without involving Fetch.
            if (!manifest.files.isEmpty()) {
                fetch.startDownloadingManifest(manifest, imagesStore.feedPath(feedUrl), object : Download.DownloadDelegate {
                    override fun onFileDownloadedToRelativePath(download: Download, fileRelativePath: String) {
                        // The relative path is joined with the feed folder and converted back into
                        // the path key that loaders compare in imageAvailableAtPath.
                        imagesStore.newImageAvailable(imagesStore.imagePathFromStoredPath(File(imagesStore.feedPath(feedUrl), fileRelativePath).path))
                    }

                    override fun onDownloadProgress(download: Download, downloadedBytes: Long, totalBytes: Long) {
                        // Ignored
                    }

                    override fun onDownloadFail(download: Download, error: Exception?) {
                        deferred.reject(error ?: Exception("Could not download section front images"))
                    }

                    override fun onDownloadSuccess(download: Download) {
                        deferred.resolve(Unit)
                    }
                }, thumbnailImages)
            } else {
                deferred.resolve(Unit)
            }

            // Runs on the background thread whether or not a download was started.
            imagesStore.purgeImagesFromFeed(feedUrl, articles)
        }
        return deferred.promise
    }

    // Private

    private fun manifestFromArticles(articles: Array<NewsArticle>, sizeProvider: (NewsArticle) -> IntSize): Manifest {
        val manifestFiles = articles.mapNotNull { article ->
            val listImageUrl = article.listImageUrl

            if (listImageUrl == null || listImageUrl.isEmpty()) {
                return@mapNotNull null
            }

            var imageSize = sizeProvider(article)

            // A zero width or height skips the article, so no URL is built for an unsized image.
            if (imageSize.width == 0 || imageSize.height == 0) {
                return@mapNotNull null
            }

            val maxSizeOnExistingFile = Mutable<IntSize>()
            // When the store reports a file for this article, the size it writes into
            // maxSizeOnExistingFile replaces the requested one, or imageSize is kept if nothing
            // was written. For example, if it writes 600x400 for a 300x200 request, both the URL
            // and the file name are built for 600x400.
            if (imagesStore.imageAvailableForSize(
                            imagePathProvider(article.uuid().toString()),
                            imageSize,
                            maxSizeOnExistingFile)) {
                imageSize = maxSizeOnExistingFile.value ?: imageSize
            }

            val url = ScaledImageUrlProvider.scaledImageUrl(
                    listImageUrl,
                    imageSize,
                    screenScale,
                    ScaledImageUrlProvider.ScaledImageMode.CROP,
                    article.thumbnailCrop?.centerX,
                    article.thumbnailCrop?.centerY)

            // The file name is keyed by the article UUID plus the chosen size rather than by the
            // URL.
            val fileName = imagesStore.appendSizeInformationToFileName(article.uuid().toString(), imageSize)
            // The hash covers the full scaled URL, so any change in size, scale or crop centre
            // yields a different hash.
            val urlHash = URL_HASH_PREFIX + Helpers.sha256Hash(url)
            ManifestFile(url, fileName, urlHash, -1L, 0)
        }

        return Manifest(manifestFiles)
    }

    // Constants

    private val URL_HASH_PREFIX = "urlhash-"
    private val backgroundExecutor = ExecutorPool.getCpuExecutor();
}
