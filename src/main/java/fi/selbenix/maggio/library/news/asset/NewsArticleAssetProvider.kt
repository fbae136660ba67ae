/*
 * Builds download manifests for an article's files and fetches them into an asset directory.
 * manifestFromArticle picks one set of files by asset type: either the non-image assets, or the
 * gallery photos whose requiredByHtml flag matches the requested one. It turns each into a
 * ManifestFile tagged with a hash of its source URL. An instance takes such a manifest and hands
 * it to Fetch on a background executor, reporting the outcome through a boolean callback. An empty
 * manifest completes with true at once, on the caller's thread, without using the executor.
 */
package fi.selbenix.maggio.library.news.asset

import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.Helpers
import fi.selbenix.common.IntSize
import fi.selbenix.common.ui.ScaledImageUrlProvider
import fi.selbenix.maggio.library.news.NewsArticle
import fi.selbenix.maggio.library.news.NewsArticleAssetType
import fi.selbenix.richiefetch.Fetch
import fi.selbenix.richiefetch.download.Download
import fi.selbenix.richiefetch.manifest.Manifest
import fi.selbenix.richiefetch.manifest.ManifestFile
import java.util.concurrent.Executor

class NewsArticleAssetProvider(private val manifest: Manifest, private val assetDir: String, private val fetch: Fetch) {
    companion object {
        private const val URL_HASH_PREFIX = "urlhash-"

        private fun imageFiles(
            article: NewsArticle,
            screenSize: IntSize,
            scale: Int,
            arePhotosRequiredByHtml: Boolean,
        ): List<ManifestFile> {
            val photos =
                article.photoGalleries?.flatten()?.mapNotNull {
                    // Photos without a local name are dropped. Because the two photo asset types
                    // pass opposite flags, each photo that has a local name lands in exactly one
                    // of the two photo manifests.
                    if (it.localName == null || it.requiredByHtml != arePhotosRequiredByHtml) {
                        null
                    } else {
                        ManifestFile(
                            urlToDownload =
                                if (it.canScale) {
                                    ScaledImageUrlProvider.scaledImageUrl(
                                        imageURL = it.url,
                                        size = screenSize,
                                        scale = scale,
                                        mode = ScaledImageUrlProvider.ScaledImageMode.FIT,
                                    )
                                } else {
                                    it.url
                                },
                            localRelativePath = it.localName,
                            etag = "$URL_HASH_PREFIX${Helpers.sha256Hash(it.url)}",
                            expectedSize = -1,
                            mode = 0,
                        )
                    }
                }

            // Missing galleries give an empty list, which later makes fetchAssets complete at once
            // with true.
            return photos ?: listOf()
        }

        private fun nonImageFiles(article: NewsArticle): List<ManifestFile> {
            val assets =
                article.assets?.map {
                    ManifestFile(
                        urlToDownload = it.url,
                        localRelativePath = it.localName,
                        etag = "$URL_HASH_PREFIX${Helpers.sha256Hash(it.url)}",
                        expectedSize = -1,
                        mode = 0,
                    )
                }

            // As with photos, null assets yield an empty list rather than failing.
            return assets ?: listOf()
        }

        fun manifestFromArticle(
            article: NewsArticle,
            assetType: NewsArticleAssetType,
            screenSize: IntSize,
            scale: Int,
        ): Manifest {
            val list = mutableListOf<ManifestFile>()

            // Asset types not matched here produce an empty manifest.
            when (assetType) {
                NewsArticleAssetType.ASSETS -> list.addAll(nonImageFiles(article))
                NewsArticleAssetType.PHOTOS_REQUIRED_BY_HTML -> list.addAll(imageFiles(article, screenSize, scale, true))
                NewsArticleAssetType.GALLERY_PHOTOS -> list.addAll(imageFiles(article, screenSize, scale, false))
                else -> {}
            }

            return Manifest(files = list)
        }
    }

    private val backgroundExecutor: Executor = ExecutorPool.cpuExecutor

    private fun fetchAssetsForNonEmptyManifest(
        forceDownload: Boolean,
        completion: (success: Boolean) -> Unit,
    ) {
        backgroundExecutor.execute {
            fetch.startDownloadingManifest(
                manifest,
                assetDir,
                object : Download.DownloadDelegate {
                    override fun onDownloadFail(
                        download: Download,
                        throwable: Exception,
                    ) {
                        completion(false)
                    }

                    override fun onDownloadProgress(
                        download: Download,
                        progressBytes: Long,
                        totalBytes: Long,
                    ) {}

                    override fun onFileDownloadedToRelativePath(
                        download: Download,
                        fileRelativePath: String,
                    ) {}

                    override fun onDownloadSuccess(download: Download) {
                        completion(true)
                    }
                },
                forceDownload,
            )
        }
    }

    fun fetchAssets(
        forceDownload: Boolean,
        completion: (success: Boolean) -> Unit,
    ) {
        // Skipping Fetch for an empty manifest means the callback may run synchronously, before
        // fetchAssets returns.
        if (manifest.files.isEmpty()) {
            return completion(true)
        } else {
            return fetchAssetsForNonEmptyManifest(forceDownload, completion)
        }
    }
}
