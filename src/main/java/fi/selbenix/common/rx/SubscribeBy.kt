/*
 * Kotlin wrappers over RxJava subscribe that take named handlers; any handler left out does
 * nothing, except onError, which logs.
 */
package fi.selbenix.common.rx

import fi.selbenix.common.Log
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable

/** Logs errors that no onError handles, instead of Rx's crash on an unhandled error. */
private val logError: (Throwable) -> Unit = { Log.error("Unhandled error in subscription", it) }

/**
 * onNext is the last parameter, so a trailing lambda becomes the onNext handler.
 */
fun <T : Any> Observable<T>.subscribeBy(
    onError: (Throwable) -> Unit = logError,
    onComplete: () -> Unit = {},
    onNext: (T) -> Unit = {},
): Disposable = subscribe(onNext, onError, onComplete)

/**
 * A trailing lambda here becomes onSuccess.
 */
fun <T : Any> Single<T>.subscribeBy(
    onError: (Throwable) -> Unit = logError,
    onSuccess: (T) -> Unit = {},
): Disposable = subscribe(onSuccess, onError)
