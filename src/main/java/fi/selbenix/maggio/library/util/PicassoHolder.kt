/*
 * Builds two Picasso instances in the background: a general one and one for the photo gallery.
 * Each has its own Cronet downloader and its own 15 MB memory cache. Downloaders are created on
 * the io scheduler, and the Picasso builders then run on the UI executor. Results are published
 * through SingleSubjects, so subscribers to the getters wait until configure finishes, and they
 * never receive anything if configure is not called. A SingleSubject keeps only its first success,
 * so a second configure call does not replace the published instances.
 */
package fi.selbenix.maggio.library.util

import android.content.Context

import com.squareup.picasso.LruCache
import com.squareup.picasso.Picasso

import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.PicassoCronetDownloader
import fi.selbenix.common.networking.NetworkStateProvider
import fi.selbenix.common.rx.subscribeBy
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.SingleSubject

object PicassoHolder {

    private val _picasso = SingleSubject.create<Picasso>()
    private val _photoGalleryPicasso = SingleSubject.create<Picasso>()
    private val _lruCache = SingleSubject.create<LruCache>()

    @JvmStatic
    fun configure(context: Context) {
        val networkStateProvider = NetworkStateProvider(context)
        Single.just(Unit)
            .observeOn(Schedulers.io())
            .map {
                val downloader = PicassoCronetDownloader.create(context, networkStateProvider)
                // The gallery downloader is given the "photo-cache" name, which the general
                // downloader does not get.
                val photoGalleryDownloader = PicassoCronetDownloader.create(context, networkStateProvider, "photo-cache")

                Pair(downloader, photoGalleryDownloader)
            }
            .observeOn(Schedulers.from(ExecutorPool.uiExecutor))
            .map { (downloader, photoGalleryDownloader) ->
                val memoryCache = LruCache(15 * 1024 * 1024 /* 15mb */).apply {
                    // Only the general instance's cache is published; the gallery cache cannot be
                    // reached from outside.
                    _lruCache.onSuccess(this)
                }
                val picasso = Picasso.Builder(context).apply {
                    this.downloader(downloader)
                    this.memoryCache(memoryCache)
                }.build()
                val photoGalleryPicasso = Picasso.Builder(context).apply {
                    this.downloader(photoGalleryDownloader)
                    // The limit is 15 × 1024 × 1024 = 15,728,640, as for the general cache.
                    this.memoryCache(LruCache(15 * 1024 * 1024 /* 15mb */))
                }.build()

                Pair(picasso, photoGalleryPicasso)
            }
            .subscribeBy(onSuccess = { (picasso, photoGalleryPicasso) ->
                _picasso.onSuccess(picasso)
                _photoGalleryPicasso.onSuccess(photoGalleryPicasso)
            })
    }

    @get:Synchronized
    val picasso: Single<Picasso> get() = _picasso

    @get:Synchronized
    val photoGalleryPicasso: Single<Picasso> get() = _photoGalleryPicasso

    @get:Synchronized
    val lruCache: Single<LruCache> get() = _lruCache

}
