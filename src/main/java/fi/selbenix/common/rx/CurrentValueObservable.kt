/*
 * Exposes a BehaviorSubject read-only: subscribers receive the latest value and every later one,
 * value reads it without subscribing, and callers get no way to push values.
 */
package fi.selbenix.common.rx

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.subjects.BehaviorSubject

/**
 * An Observable of a subject's values that also tells the latest value, null before any.
 */
class CurrentValueObservable<T>(private val subject: BehaviorSubject<T>) : Observable<T>() {
    val value: T? get() = subject.value

    override fun subscribeActual(observer: Observer<in T>) {
        subject.subscribe(observer)
    }
}
