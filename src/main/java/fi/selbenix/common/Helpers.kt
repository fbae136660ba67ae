/*
 * Stateless helpers called directly on the object. The display conversions read the context's
 * DisplayMetrics on every call. The file helpers turn an IOException into a false or null result
 * instead of throwing, and log most of these failures. saveStringToDisk and loadJsonObject are
 * built on saveBytesToDisk and loadStringFromDisk, so they share the temp-file write and the
 * null-on-failure read.
 */
package fi.selbenix.common

import android.content.Context
import android.util.TypedValue
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import org.json.JSONException
import org.json.JSONObject
import kotlin.math.ceil
import kotlin.math.max

/**
 * File, display and small value helpers shared by the app.
 */
object Helpers {
    @JvmStatic
    fun clamp(value: Int, min: Int, max: Int): Int = value.coerceIn(min, max)

    @JvmStatic
    fun convertDpToPixels(context: Context, dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)

    @JvmStatic
    fun convertPixelsToDp(context: Context, px: Number): Float = px.toFloat() / context.resources.displayMetrics.density

    @JvmStatic
    fun getDisplayDpiScale(context: Context): Float = context.resources.displayMetrics.density

    /** The display scale rounded up, e.g. 2 for a 1.5 density. */
    @JvmStatic
    fun getDisplayDpiScaleCeiled(context: Context): Int = ceil(getDisplayDpiScale(context)).toInt()

    @JvmStatic
    fun getDeviceDpi(context: Context): Int = context.resources.displayMetrics.densityDpi

    /** A square whose side is the longer display side, in dp. */
    @JvmStatic
    fun getSquaredMaxDisplayResolutionDP(context: Context): IntSize {
        val metrics = context.resources.displayMetrics
        // e.g. 1080 by 2340 px at density 2.75 gives 2340 / 2.75 = 850.9, cut to 850 dp.
        val side = (max(metrics.widthPixels, metrics.heightPixels) / metrics.density).toInt()
        return IntSize(side, side)
    }

    @JvmStatic
    fun getDateAsSeconds(): Long = System.currentTimeMillis() / 1000

    @JvmStatic
    fun sha256Hash(text: String): String =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    /** Deletes the file or directory with its contents; true when nothing is left. */
    @JvmStatic
    fun deleteDirectory(dir: File): Boolean = dir.deleteRecursively() || !dir.exists()

    @JvmStatic
    fun getFolderSize(dir: File): Long = dir.walkBottomUp().filter { it.isFile }.sumOf { it.length() }

    /** Copies src over dest, creating dest's parent directories; false on any failure. */
    @JvmStatic
    fun copyFile(src: File, dest: File): Boolean = try {
        // A missing source also throws an IOException subclass, so it ends here as false.
        src.copyTo(dest, overwrite = true)
        true
    } catch (e: IOException) {
        Log.error("Could not copy $src to $dest", e)
        false
    }

    @JvmStatic
    fun copyDirectory(src: File, dest: File): Boolean = try {
        src.copyRecursively(dest, overwrite = true)
    } catch (e: IOException) {
        Log.error("Could not copy $src to $dest", e)
        false
    }

    /** The file's text as UTF-8, or null when it can't be read. */
    @JvmStatic
    fun loadStringFromDisk(file: File): String? = try {
        file.readText()
    } catch (e: IOException) {
        null
    }

    /** Writes through a temp file and a rename, so readers never see a half-written file. */
    @JvmStatic
    fun saveBytesToDisk(file: File, bytes: ByteArray): Boolean = try {
        file.parentFile?.mkdirs()
        // The temp file sits beside the target, so the rename stays within one directory.
        val temp = File(file.path + ".tmp")
        temp.writeBytes(bytes)
        // When the rename fails, the temp file is removed and the result is false.
        temp.renameTo(file) || run { temp.delete(); false }
    } catch (e: IOException) {
        Log.error("Could not write $file", e)
        false
    }

    @JvmStatic
    fun saveStringToDisk(file: File, string: String): Boolean = saveBytesToDisk(file, string.toByteArray())

    @JvmStatic
    fun loadJsonObject(file: File): JSONObject? = loadStringFromDisk(file)?.let {
        try {
            JSONObject(it)
        } catch (e: JSONException) {
            Log.warn("Invalid JSON in $file", e)
            null
        }
    }

    @JvmStatic
    fun loadRawStringResource(context: Context, resourceId: Int): String =
        context.resources.openRawResource(resourceId).use { it.readBytes().toString(Charsets.UTF_8) }
}
