/*
 * Keeps downloaded front images on disk under a per-feed directory. Each image file is named by a
 * base name plus a ".<width>x<height>" suffix, so several sizes of one image can coexist. Lookups
 * match files by the base-name prefix and read the size back from the suffix. When a new version
 * arrives, all other versions of that image are deleted before listeners are told. Async file work
 * runs on the shared filesystem executor, listener callbacks run on that executor's thread, and
 * listeners are held only through weak references.
 */
package fi.selbenix.maggio.library.news

import androidx.annotation.MainThread
import androidx.annotation.WorkerThread

import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.IntSize
import fi.selbenix.common.Log
import fi.selbenix.common.Mutable
import fi.selbenix.common.files.SafeFileNamer

import java.io.File
import java.lang.ref.WeakReference
import java.util.concurrent.Executor

/**
 * Manages the access to the downloaded images over time, preserving the possibility
 * of having different versions (sizes) of the same image and also notifying listeners
 * of newly available images
 */
class NewsFeedFrontImagesStore(private val storeDir: String) {

    /**
     * Receives the requested base path, not the sized file name, when an image for it is found or
     * newly stored.
     */
    interface NewsFeedFrontImagesStoreListener {
        fun imageAvailableAtPath(path: String)
    }

    private val backgroundExecutor: Executor = ExecutorPool.fsExecutor
    /**
     * Read and replaced only under this object's lock; notifyListeners swaps in a new list after
     * pruning cleared references.
     */
    private var listeners: MutableList<WeakReference<NewsFeedFrontImagesStoreListener>> = mutableListOf()

    // <editor-fold desc="Public API">

    fun appendSizeInformationToFileName(
        fileName: String,
        size: IntSize,
    ): String = "$fileName.${size.width}x${size.height}"

    /**
     * Builds storeDir/<safe name>/front_images from the feed URL; the !! throws if the namer
     * returns null.
     */
    fun feedPath(feedUrl: String): String {
        val feedFileName = SafeFileNamer.uniqueFileSystemSafePathComponentFromUrl(feedUrl)!!
        return File(File(storeDir, feedFileName), "front_images").absolutePath
    }

    @WorkerThread
    fun imageAvailableForSize(
        path: String,
        desiredSize: IntSize,
        availableRequestedSize: Mutable<IntSize?>,
    ): Boolean {
        val storedPath = storedImagePath(path) ?: return false

        val imageFile = File(storedPath)
        if (!imageFile.exists()) {
            return false
        }

        // The part of the file name after the '.' separator encodes the image size.
        try {
            // The size is read from the segment after the first dot, so the base name must not
            // contain a dot for parsing to work.
            val fileName = imageFile.name
            val fileNameSplit = fileName.split(".")
            val widthHeightSplit = fileNameSplit[1].split("x")

            val imageSize = IntSize(
                width = widthHeightSplit[0].toInt(),
                height = widthHeightSplit[1].toInt(),
            )

            // Both dimensions must reach the desired ones. A stored "abc.600x338" satisfies
            // 540x303 and writes 600x338 into the holder. It does not satisfy 700x394, and the
            // holder is left unchanged.
            val enoughSize = imageSize.width >= desiredSize.width && imageSize.height >= desiredSize.height

            if (enoughSize) {
                availableRequestedSize.value = imageSize
            }
            return enoughSize
        } catch (e: Exception) {
            // Any name that fails to parse counts as not available.
            return false
        }
    }

    /**
     * Cuts the name at the first dot, so "/dir/abc.600x338" becomes "/dir/abc".
     */
    fun imagePathFromStoredPath(path: String): String {
        val storedPathFile = File(path)
        val directory = storedPathFile.parentFile
        val storedPathFileName = storedPathFile.name
        val fileName = storedPathFileName.split(".")[0]

        return File(directory, fileName).absolutePath
    }

    @MainThread
    fun loadImage(path: String) {
        // Listeners are notified on the executor thread, with the requested path, only if some
        // stored version exists.
        storedImagePath(path) { storedPath ->
            if (storedPath != null) {
                notifyListeners(path)
            }
        }
    }

    @WorkerThread
    fun newImageAvailable(path: String) {
        // Versions other than the largest are removed first, and listeners are notified only after
        // that.
        purgeSmallerVersions(path) {
            notifyListeners(path)
        }
    }

    fun purgeImagesFromFeed(
        feedUrl: String,
        articles: Array<NewsArticle>,
    ) {
        backgroundExecutor.execute {
            // Files whose name up to the first dot is not a current article uuid are deleted,
            // which relies on image base names being article uuids.
            val uuids = articles.map { article -> article.uuid().toString() }.toSet()

            // listFiles returns null for a missing directory, and then nothing is deleted.
            val allFeedFiles = File(feedPath(feedUrl)).listFiles()

            if (allFeedFiles != null) {
                for (file in allFeedFiles) {
                    val fileName = file.name
                    val expectedUuid = fileName.split(".")[0]
                    if (!uuids.contains(expectedUuid)) {
                        file.delete()
                    }
                }
            }
        }
    }

    @WorkerThread
    fun storedImagePath(path: String): String? {
        val storedPathFile = File(path)
        val parentFile = storedPathFile.parentFile ?: return null
        val allFeedFiles = parentFile.listFiles() ?: return null

        // Any file whose name starts with the requested name matches. With several matches, the
        // first in listFiles order wins, and that order is unspecified.
        for (file in allFeedFiles) {
            // Looking for the requested path prefix, doesn't matter which size...
            val fileName = file.name
            if (fileName.startsWith(storedPathFile.name)) {
                return file.absolutePath
            }
        }

        return null
    }

    @MainThread
    fun storedImagePath(
        path: String,
        completion: (String?) -> Unit,
    ) {
        // Runs the same search off the calling thread and calls completion exactly once on the
        // executor thread, with the match or null.
        backgroundExecutor.execute {
            val storedPathFile = File(path)
            val parentFile = storedPathFile.parentFile
            val allFeedFiles = parentFile?.listFiles()

            if (allFeedFiles != null) {
                for (file in allFeedFiles) {
                    // Looking for the requested path prefix, doesn't matter which size...
                    val fileName = file.name
                    if (fileName.startsWith(storedPathFile.name)) {
                        completion(file.absolutePath)
                        return@execute
                    }
                }
            }
            completion(null)
        }
    }

    @Synchronized
    fun addListener(listener: NewsFeedFrontImagesStoreListener) {
        // An identity comparison keeps one reference per listener object, so adding the same
        // listener twice has no effect.
        for (listenerReference in listeners) {
            if (listenerReference.get() === listener) {
                return
            }
        }

        listeners.add(WeakReference(listener))
    }

    // </editor-fold">

    // <editor-fold desc="Private APIs">

    @Synchronized
    private fun notifyListeners(imagePath: String) {
        // Callbacks run while this object's lock is held; references already cleared by the
        // garbage collector are skipped, then pruned.
        for (listenerReference in listeners) {
            (listenerReference.get() ?: continue).imageAvailableAtPath(imagePath)
        }
        listeners = listeners.filter { listener -> listener.get() != null }.toMutableList()
    }

    private fun purgeSmallerVersions(
        imagePath: String,
        completion: () -> Unit,
    ) {
        backgroundExecutor.execute {
            val file = File(imagePath)
            // Only files sharing the new image's base name are considered.
            val allFeedFiles = file.parentFile?.listFiles()?.filter { it.name.startsWith(file.name) } ?: listOf()
            var biggestHeight = 0
            for (feedFile in allFeedFiles) {
                try {
                    val feedFileName = feedFile.name
                    // Parses the width part of the suffix into biggestHeight; "abc.300x169" and
                    // "abc.600x338" give 600.
                    val fileSize = feedFileName.split(".")[1].split("x")[0].toInt()
                    biggestHeight = Math.max(fileSize, biggestHeight)
                } catch (e: Exception) {
                    Log.warn("Image file not following the right naming")
                }
            }

            for (feedFile in allFeedFiles) {
                val fileName = feedFile.name
                // In that example, only names containing ".600x" survive, so "abc.300x169" is
                // deleted. A name that failed to parse lacks the pattern and is deleted too.
                if (!fileName.contains(".${biggestHeight}x")) {
                    feedFile.delete()
                }
            }

            // Runs only after every deletion has been attempted.
            completion()
        }
    }
}
