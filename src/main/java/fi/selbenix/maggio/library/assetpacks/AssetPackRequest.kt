/*
 * Downloads an asset manifest and its assets into a directory under baseDir derived from the
 * manifest URL, then wraps that directory in an AssetPack and hands it to a completion callback.
 * requestAssetPack stores the completion, then on the file-system executor creates the assets
 * directory and starts the manifest download with this object as delegate. The fetch library then
 * calls onDownloadSuccess or onDownloadFail, which clear the held download and post (pack, true)
 * or (null, false) through callbackQueue.
 */
package fi.selbenix.maggio.library.assetpacks

import android.util.DisplayMetrics
import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.UiThreadExecutor
import fi.selbenix.common.async.RunnableHandlerQueue
import fi.selbenix.common.files.SafeFileNamer
import fi.selbenix.common.interfaces.RunnableQueue
import fi.selbenix.common.utils.RichieErrorReporting
import fi.selbenix.richiefetch.Fetch
import fi.selbenix.richiefetch.download.Download
import java.io.File

class AssetPackRequest(private val manifestUrl: String,
                       private val baseDir: String,
                       private val fetch: Fetch,
                       private val displayDpiScale: Float,
                       private val drawableTargetDensity: DisplayMetrics) : Download.DownloadDelegate {

    /**
     * Kept so the delegate callbacks can reach it; a second requestAssetPack call replaces the
     * earlier completion.
     */
    private var completion: ((AssetPack?, Boolean) -> Unit)? = null
    /**
     * Set while the manifest download is in progress and cleared on both success and failure.
     */
    private var download: Download? = null
    private val callbackQueue: RunnableQueue = RunnableHandlerQueue().newQueue()
    private val backgroundExecutor = ExecutorPool.fsExecutor

    fun requestAssetPack(completion: (AssetPack?, Boolean) -> Unit) {
        this.completion = completion
        backgroundExecutor.execute {
            val filePath = manifestFilePath()
            val assetsDir = assetsDirPath()
            val dir = File(assetsDir)
            if (!dir.exists() && !dir.mkdirs()) {
                this.completion?.invoke(null, false)
            }

            this.download = fetch.startDownloadingManifest(manifestUrl, filePath, assetsDir, this)
        }
    }

    override fun onDownloadSuccess(download: Download) {
        this.download = null
        val pack = AssetPack(assetsDirPath(), drawableTargetDensity, displayDpiScale, UiThreadExecutor, backgroundExecutor)
        // The completion runs through callbackQueue rather than directly on the thread that
        // delivered the delegate call.
        callbackQueue.post { completion?.invoke(pack,true) }
    }

    override fun onDownloadFail(download: Download, exception: Exception) {
        this.download = null
        callbackQueue.post { completion?.invoke(null, false) }
    }

    override fun onDownloadProgress(download: Download, totalDownloaded: Long, totalExpected: Long) { }

    override fun onFileDownloadedToRelativePath(download: Download, fileRelativePath: String) { }

    private fun assetsDirPath(): String {
        // Uses the same URL-derived name as the manifest file with "-assets" appended, so the
        // manifest and its assets sit side by side under baseDir.
        val assetsDirName = SafeFileNamer.uniqueFileSystemSafePathComponentFromUrl(manifestUrl) + "-assets"
        return File(baseDir, assetsDirName).absolutePath
    }

    private fun manifestFilePath(): String {
        val path = SafeFileNamer.uniqueFileSystemSafePathComponentFromUrl(manifestUrl)
        // When no safe name can be made from the URL, an error report is sent and an empty path is
        // returned instead of a path under baseDir.
        if (path == null) {
            RichieErrorReporting.sendErrorReport("Could not generate manifest filename", "Context", mapOf("URL" to manifestUrl))
            return ""
        }
        return File(baseDir, path).absolutePath
    }

    companion object {
        const val MAGGIO_ASSETS_DIR = "MaggioAssets"
    }
}
