/*
 * Finds and loads files from one asset pack directory: fonts, raw bytes, file handles and
 * drawables. Image requests go through loadImageFile, which prefers a variant suffixed for the
 * display's dpi scale, and getDrawable decodes the chosen file and sets its target density. The
 * callback form of getDrawable runs that load on the background executor and reports back on the
 * main-thread executor. Instances hold no mutable state, so each call reads the file system anew.
 */
package fi.selbenix.maggio.library.assetpacks

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.DisplayMetrics

import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.Helpers

import java.io.File
import java.util.concurrent.Executor
import kotlin.math.ceil

import org.apache.commons.io.FilenameUtils

class AssetPack(val assetsDir: String,
                private val drawableTargetDensity: DisplayMetrics, //display's screen density, set as the target density of returned bitmap drawables
                private val displayDpiScale: Float,
                private val mainThreadExecutor: Executor,
                private val backgroundExecutor: Executor) {
    companion object {
        /**
         * Returns a pack with an empty directory and zero dpi scale, used when no pack is
         * available; relative names then resolve under the file system root.
         */
        fun noAssetPack(): AssetPack {
            return AssetPack("", DisplayMetrics(), 0f, ExecutorPool.uiExecutor, ExecutorPool.cpuExecutor)
        }
    }

    private fun fileSuffixForDpiScale(dpiScale: Int) = if (dpiScale == 1) "" else "@${dpiScale}x"

    // Looks for the image matching the device dpi scale suffix first, then the @3x image,
    // then the image without a suffix, and finally falls back to the plain file name.
    private fun loadImageFile(fileName: String): File {
        // Rounds the scale up before clamping it between 1 and 3, so 2.6 becomes 3 and the suffix
        // "@3x".
        val deviceDpiScale = Helpers.clamp(ceil(displayDpiScale).toInt(), 1, 3)
        val correctDensityFileSuffix = fileSuffixForDpiScale(deviceDpiScale)
        val baseName = fileName.substring(FilenameUtils.indexOfLastSeparator(fileName) + 1)
        val baseFileName = FilenameUtils.removeExtension(fileName)
        val requestedFile = File(assetsDir, baseFileName + correctDensityFileSuffix +
                ((FilenameUtils.indexOfExtension(fileName).takeIf { it != -1 }?.let { fileName.substring(it + 1) }
                        ?: "")
                        .takeIf { it.isNotBlank() }?.let { ".$it" } ?: ""))

        if (requestedFile.exists()) {
            return requestedFile //Happy path
        }

        // Without a pack (empty assetsDir) the parent is "/", which is not searched.
        val parentDir = requestedFile.parentFile.takeIf { assetsDir.isNotEmpty() }

        // walk visits the whole subtree of the requested file's directory top-down, and the first
        // name match wins.
        var correctDensityFile = parentDir?.walk()?.firstOrNull { multiResFile ->
            FilenameUtils.removeExtension(multiResFile.name) == baseName + correctDensityFileSuffix
        }
        if (correctDensityFile != null && correctDensityFile.exists()) {
            return correctDensityFile
        }

        //Next, try to find highest resolution image
        correctDensityFile = parentDir?.walk()?.firstOrNull { multiResFile ->
            FilenameUtils.removeExtension(multiResFile.name) == baseName + "@3x"
        }
        if (correctDensityFile != null && correctDensityFile.exists()) {
            return correctDensityFile
        }

        //As a last attempt to find a image, try to find non-multires image
        correctDensityFile = parentDir?.walk()?.firstOrNull { multiResFile ->
            FilenameUtils.removeExtension(multiResFile.name) == baseName
        }
        if (correctDensityFile != null && correctDensityFile.exists()) {
            return correctDensityFile
        }

        // This file may not exist, so callers must check it, as getDrawable does.
        return File(assetsDir, fileName)
    }

    /**
     * ".ttf" is tried before ".otf"; the result is null when neither file exists.
     */
    fun fontFile(fontName: String): File? {
          listOf(".ttf", ".otf").forEach { fileType ->
              File(assetsDir, fontName + fileType).let { file ->
                  if (file.exists()) return file
              }
          }
        return null
    }

    fun getDataFile(fileName: String): ByteArray? {
        val file = File(assetsDir, fileName)
        if (!file.exists()) {
            return null
        }

        // Reads the whole file into memory at once.
        return file.readBytes()
    }

    fun getDrawable(fileName: String): Drawable? {
        val drawableFile = loadImageFile(fileName)
        if (!drawableFile.exists()) {
            return null
        }

        // The result is null if decoding fails; only bitmap drawables get the target density, so
        // they scale to the display.
        return Drawable.createFromPath(drawableFile.path)?.also { drawable ->
            (drawable as? BitmapDrawable)?.setTargetDensity(drawableTargetDensity)
        }
    }

    fun getFile(fileName: String): File? {
        val file = File(assetsDir, fileName)
        if (!file.exists()) {
            return null
        }
        return file
    }

    fun getFilePath(fileName: String) = getFile(fileName)?.absolutePath

    /**
     * The completion always runs on the main-thread executor, and it receives null when loading
     * found nothing.
     */
    fun getDrawable(fileName: String, completion: ((Drawable?) -> Unit)) {
        backgroundExecutor.execute {
            val drawable = getDrawable(fileName)
            mainThreadExecutor.execute { completion(drawable) }
        }
    }
}
