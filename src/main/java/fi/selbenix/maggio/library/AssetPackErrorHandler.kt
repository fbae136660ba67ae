/*
 * Passes each received exception to the subject as its terminal error, failing the single for its
 * subscribers.
 */
package fi.selbenix.maggio.library

import fi.selbenix.maggio.library.assetpacks.AssetPack
import io.reactivex.subjects.SingleSubject

class AssetPackErrorHandler(private val singleSubject: SingleSubject<AssetPack>) : (Exception) -> Unit {
    override fun invoke(it: Exception) {
        singleSubject.onError(it)
    }
}
