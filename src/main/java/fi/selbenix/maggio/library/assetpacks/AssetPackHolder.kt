package fi.selbenix.maggio.library.assetpacks

import fi.selbenix.maggio.library.n3k.AssetAccess

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * The asset pack in use, set by the asset pack download; observers get the current one and each
 * new one.
 */
object AssetPackHolder {
    private val subject: BehaviorSubject<AssetPack> = BehaviorSubject.create()
    private var cachingAssetAccess: AssetAccess? = null

    @JvmField
    @Volatile
    var assetPack: AssetPack? = null

    @JvmStatic
    fun getAssetPack(): AssetPack? = assetPack

    @JvmStatic
    fun injectAssetPack(assetPack: AssetPack) {
        synchronized(this) {
            cachingAssetAccess = null
            this.assetPack = assetPack
        }
        subject.onNext(assetPack)
    }

    @JvmStatic
    fun getAssetPackObservable(): Observable<AssetPack> = subject

    /**
     * Caching access to the current pack, kept until another pack comes; null without a pack.
     */
    @JvmStatic
    fun getCachingAssetAccess(): AssetAccess? = synchronized(this) {
        val pack = assetPack ?: return null
        cachingAssetAccess ?: AssetAccess.newCachingWithAssetPack(pack).also { cachingAssetAccess = it }
    }
}
