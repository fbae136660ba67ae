/*
 * Parses manifest JSON into a Manifest in one pass over the files array, and returns null with a
 * logged warning when any entry is malformed.
 */
package fi.selbenix.richiefetch.manifest

import fi.selbenix.common.Helpers
import fi.selbenix.common.Log
import java.net.URI
import org.json.JSONException
import org.json.JSONObject

/**
 * Reads a manifest: {"files": [{"url": ..., "path": ..., "hash": ..., "size": ..., "mode": ...}]}.
 * A relative url is resolved against basePath (the manifest's folder); a missing hash falls back
 * to one made from the url, and a missing size is -1.
 */
object ManifestParser {
    @JvmStatic
    fun parseManifest(json: String, basePath: String?): Manifest? = try {
        val files = JSONObject(json).getJSONArray("files")
        Manifest((0 until files.length()).map { index ->
            val file = files.getJSONObject(index)
            val url = file.getString("url")
            // Example: basePath /issues/12/ with url page1.pdf gives /issues/12/page1.pdf, but
            // /issues/12 without the trailing slash gives /issues/page1.pdf; an absolute url is
            // kept as it is.
            val absoluteUrl = basePath?.let { URI(it).resolve(url).toString() } ?: url
            ManifestFile(
                urlToDownload = absoluteUrl,
                localRelativePath = file.getString("path"),
                etag = file.optString("hash").ifEmpty { "url-" + Helpers.sha256Hash(absoluteUrl) },
                expectedSize = file.optLong("size", -1),
                mode = file.optInt("mode", 0),
            )
        })
    } catch (e: JSONException) {
        Log.warn("Invalid manifest", e)
        null
    } catch (e: IllegalArgumentException) {
        // URI.resolve parses url through URI.create, which throws IllegalArgumentException on bad
        // syntax; one bad entry discards the whole manifest.
        Log.warn("Invalid URL in manifest", e)
        null
    }
}
