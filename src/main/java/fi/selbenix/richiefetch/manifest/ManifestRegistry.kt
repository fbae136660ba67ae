/*
 * Maps destination folders to manifests so pathsForFileWithHash can list every place a file with a
 * given hash should already be. Saved mappings are loaded from the store on the first call that
 * needs them and kept in memory. The whole map is written back on every registration. Each
 * manifest file is parsed once and cached, and its cache entry is dropped when its path is
 * registered again. All public methods are synchronized because they share these maps.
 */
package fi.selbenix.richiefetch.manifest

import fi.selbenix.common.Log
import fi.selbenix.common.files.AtomicFileDataStore
import fi.selbenix.common.files.RelativePathFactory
import java.io.File
import org.json.JSONException
import org.json.JSONObject

/**
 * Knows which manifests have been downloaded to which destination folders, so a file can be
 * copied from an earlier download instead of fetched again. Manifests saved to disk are kept in
 * the store (as paths relative to the base dir); ephemeral ones only for this process.
 */
class ManifestRegistry(
    private val store: AtomicFileDataStore,
    private val relativePathFactory: RelativePathFactory,
) {
    /** Destination folder -> manifest file, both relative to the base dir. */
    private var savedManifests: MutableMap<String, String>? = null
    /**
     * Keyed by relative manifest path. A null value caches a missing or unparsable manifest, so it
     * is not read again until that path is registered anew.
     */
    private val parsedManifests = mutableMapOf<String, Manifest?>()
    private val ephemeralManifests = mutableMapOf<String, Manifest>()

    @Synchronized
    fun registerEphemeralManifest(manifest: Manifest, destinationPath: String) {
        // A second registration for the same destination replaces the first. These entries are
        // never written to the store.
        ephemeralManifests[destinationPath] = manifest
    }

    @Synchronized
    fun registerManifestFromPath(manifestPath: String, destinationPath: String) {
        val saved = saved()
        val destination = relativePathFactory.relativePath(destinationPath)
        val manifest = relativePathFactory.relativePath(manifestPath)
        // A new manifest for a known destination replaces the old one. One manifest registered for
        // two destinations is kept under both.
        saved[destination] = manifest
        // Drops the cached parse so that a rewritten manifest file at the same path is read again.
        parsedManifests.remove(manifest)
        // The whole map is serialized on each call, not only the changed entry.
        store.write(JSONObject(saved as Map<*, *>).toString())
    }

    /** Where files with this hash id should be, by the registered manifests; they may be missing. */
    @Synchronized
    fun pathsForFileWithHash(hashId: String): List<String> {
        // Ephemeral destinations are used as given, and saved ones are turned back into absolute
        // paths. Saved manifests that fail to parse are skipped.
        val manifests = ephemeralManifests.entries.map { it.key to it.value } +
            saved().mapNotNull { (destination, manifestPath) ->
                manifest(manifestPath)?.let { relativePathFactory.absolutePath(destination) to it }
            }
        // Example: two destinations with the same manifest, holding one file with this hash, give
        // two paths. distinct removes repeats, such as an ephemeral and a saved entry naming the
        // same folder.
        return manifests.flatMap { (destination, manifest) ->
            manifest.files.filter { it.hashId == hashId }.map { File(destination, it.relativePath).absolutePath }
        }.distinct()
    }

    /**
     * Only the read uses the absolute path; the cache key stays relative, the same form the saved
     * map stores.
     */
    private fun manifest(relativeManifestPath: String): Manifest? = parsedManifests.getOrPut(relativeManifestPath) {
        ManifestPersistence.parseManifestFromPath(relativePathFactory.absolutePath(relativeManifestPath))
    }

    /**
     * Reads the store only once. After the first call savedManifests is set, even to an empty map
     * when the store is empty or invalid, so a bad store is warned about once and then overwritten
     * by the next registration.
     */
    private fun saved(): MutableMap<String, String> = savedManifests ?: mutableMapOf<String, String>().also { map ->
        store.read()?.let { text ->
            try {
                val json = JSONObject(text)
                // Keys read before a parse failure stay in the map.
                json.keys().forEach { key -> map[key] = json.getString(key) }
            } catch (e: JSONException) {
                Log.warn("Manifest registry store is invalid, starting empty", e)
            }
        }
        savedManifests = map
    }
}
