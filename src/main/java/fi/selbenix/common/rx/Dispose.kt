/*
 * Adds a disposable to a composite so they are disposed together.
 */
package fi.selbenix.common.rx

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

fun Disposable.disposeIn(cd: CompositeDisposable) {
    cd.add(this)
}
