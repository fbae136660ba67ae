package fi.selbenix.maggio.library.news

import com.squareup.picasso.Picasso
import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.rx.success
import fi.selbenix.maggio.library.util.PicassoHolder
import io.reactivex.Single
import java.net.URL

internal object PicassoCacheWarmer {
    private val picasso: Single<Picasso> = PicassoHolder.picasso
    private val executer = ExecutorPool.cpuExecutor

    /**
     * Precache all images that the list of URLs points to with low priority.
     */
    fun precacheImages(urls: List<URL>) {
        // Run on the CPU executor instead of the calling thread
        executer.execute {
            // The loop waits until the Picasso Single succeeds. fetch() only fills the cache and
            // binds no view. An empty list fetches nothing.
            picasso.success {
                for (url in urls) {
                    // Fetch with low priority
                    it.load(url.toExternalForm()).priority(Picasso.Priority.LOW).fetch()
                }
            }
        }
    }
}
