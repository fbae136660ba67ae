package fi.selbenix.common.rx

import fi.selbenix.rxjava.disposables.CompositeDisposable
import fi.selbenix.rxjava.disposables.Disposable

/**
 * Ties this subscription's lifetime to cd, so disposing cd also disposes it.
 */
fun Disposable.disposeIn(cd: CompositeDisposable) {
    cd.add(this)
}
