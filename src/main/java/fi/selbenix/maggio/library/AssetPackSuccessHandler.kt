/*
 * Completes the single from the shared asset-pack holder once a Unit promise succeeds, because the
 * promise only signals completion and the pack itself must be read afterwards.
 */
package fi.selbenix.maggio.library

import fi.selbenix.maggio.library.assetpacks.AssetPack
import fi.selbenix.maggio.library.assetpacks.AssetPackHolder
import io.reactivex.subjects.SingleSubject

class AssetPackSuccessHandler(private val singleSubject: SingleSubject<AssetPack>) : (Unit) -> Unit {
    override fun invoke(it: Unit) {
        val assetPack = AssetPackHolder.assetPack

        if (assetPack != null) {
            singleSubject.onSuccess(assetPack)
        } else {
            singleSubject.onError(Exception("Promise succeeded but no asset pack found"))
        }
    }
}
