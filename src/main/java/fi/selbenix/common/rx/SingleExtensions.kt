/*
 * Callback helpers that subscribe to a Single and return it for chaining; isCompleted tells
 * whether a SingleSubject has terminated.
 */
package fi.selbenix.common.rx

import io.reactivex.Single
import io.reactivex.subjects.SingleSubject

fun <T> Single<T>.success(body: (T) -> Unit): Single<T> {
    // Each helper subscribes separately, so chaining success and error subscribes twice and a cold
    // Single runs twice.
    this.subscribe({ t: T?, e: Throwable? ->
        t?.let {
            body(it)
        }
    })
    return this
}

fun <T> Single<T>.error(body: (Throwable) -> Unit): Single<T> {
    this.subscribe({ _, e: Throwable? ->
        e?.let {
            body(it)
        }
    })
    return this
}

fun <T> Single<T>.always(body: (T?, Throwable?) -> Unit): Single<T> {
    this.subscribe({ t: T?, e: Throwable? ->
        body(t, e)
    })
    return this
}

fun <T> SingleSubject<T>.isCompleted(): Boolean {
    return hasValue() || hasThrowable()
}
