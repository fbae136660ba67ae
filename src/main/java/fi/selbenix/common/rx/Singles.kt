/*
 * Helpers for combining Singles and for bridging callback-based code into a Single through a
 * SingleSubject.
 */
package fi.selbenix.common.rx

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.subjects.SingleSubject

object Singles {
    fun all(singles: List<SingleSource<out Any>>, block: (Array<*>) -> (Unit)) {
        Single.zip(singles) { block(it) }.subscribe()
    }

    fun <T : Any> fromClosure(closure: (
                                                success: (T) -> Unit,
                                                error: (Throwable) -> Unit) -> Unit): Single<T> {
        val subject: SingleSubject<T> = SingleSubject.create()
        // The closure runs immediately here, not on subscription, and the subject caches its
        // result for later subscribers.
        closure(subject::onSuccess, subject::onError)
        return subject
    }
}
