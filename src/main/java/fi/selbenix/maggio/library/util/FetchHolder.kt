/*
 * Holds a single Fetch that stores its files under filesDir/fetch and cacheDir/fetch.
 */
package fi.selbenix.maggio.library.util

import android.content.Context

import fi.selbenix.ads.interfaces.IAppdataNetworking
import fi.selbenix.richiefetch.Fetch

import java.io.File

/**
 * The app's one Fetch (manifest downloads: asset packs, news feeds); null until configured.
 */
object FetchHolder {
    var fetch: Fetch? = null
        private set

    fun configure(context: Context, networking: IAppdataNetworking) {
        // Only the first call creates the Fetch; later calls keep it, even when they pass other
        // networking.
        if (fetch == null) {
            fetch = Fetch(File(context.filesDir, "fetch"), File(context.cacheDir, "fetch"), networking)
        }
    }
}
