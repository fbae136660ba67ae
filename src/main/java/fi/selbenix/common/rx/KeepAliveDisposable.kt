/*
 * Holds a strong reference to an arbitrary object while a subscription lives. WrappingObserver
 * forwards every event unchanged, but on subscribe it hands the wrapped observer a composite of
 * the upstream disposable and a KeepAliveDisposable, so disposing it cancels upstream and clears
 * the reference.
 */
package fi.selbenix.common.rx

import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * An RX2 disposable keep another object alive for the lifecycle of the subscription.
 *
 * Used for keep all references to an object alive.
 */
internal data class KeepAliveDisposable(private var keepAlive: Any?) : Disposable {

    override fun dispose() {
        keepAlive = null
    }

    /**
     * Disposed state is derived from the reference, so a null passed to the constructor starts out
     * disposed.
     */
    override fun isDisposed(): Boolean {
        return keepAlive == null
    }

    internal data class WrappingObserver<T : Any>(val wrapped: Observer<T>,
                                            val keepAlive: Any) : Observer<T> {
        override fun onComplete() {
            wrapped.onComplete()
        }

        override fun onError(e: Throwable) {
            wrapped.onError(e)
        }

        override fun onNext(t: T) {
            wrapped.onNext(t)
        }

        override fun onSubscribe(disposable: Disposable) {
            val compositeDisposable = CompositeDisposable()
            compositeDisposable.add(disposable)
            compositeDisposable.add(KeepAliveDisposable(keepAlive))
            wrapped.onSubscribe(compositeDisposable)
        }
    }
}
