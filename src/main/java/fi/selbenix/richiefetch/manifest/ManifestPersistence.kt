/*
 * Writes a manifest's raw JSON and its base path into one JSON wrapper file and reads that file
 * back as a parsed Manifest. ManifestRegistry reads its saved manifest files through
 * parseManifestFromPath.
 */
package fi.selbenix.richiefetch.manifest

import fi.selbenix.common.Helpers
import java.io.File
import org.json.JSONException
import org.json.JSONObject

/**
 * Keeps a downloaded manifest on disk as its raw JSON with the base path its relative URLs
 * resolve against.
 */
object ManifestPersistence {
    private const val KEY_BASE_PATH = "base_path"
    private const val KEY_MANIFEST = "manifest"

    @JvmStatic
    fun writeManifestData(manifestJson: String, basePath: String, destinationPath: String): Boolean {
        // The manifest text goes in as a string value, not a nested object. It comes back
        // unchanged through getString and is only parsed by ManifestParser.
        val data = JSONObject().put(KEY_BASE_PATH, basePath).put(KEY_MANIFEST, manifestJson)
        return Helpers.saveStringToDisk(File(destinationPath), data.toString())
    }

    /** The manifest stored at path, or null when there is none or it doesn't parse. */
    @JvmStatic
    fun parseManifestFromPath(path: String): Manifest? {
        val text = Helpers.loadStringFromDisk(File(path)) ?: return null
        return try {
            val data = JSONObject(text)
            // A missing manifest key throws and gives null. A missing or empty base path becomes
            // null, so a base path of "" that was written reads back as null.
            ManifestParser.parseManifest(data.getString(KEY_MANIFEST), data.optString(KEY_BASE_PATH).ifEmpty { null })
        } catch (e: JSONException) {
            null
        }
    }
}
