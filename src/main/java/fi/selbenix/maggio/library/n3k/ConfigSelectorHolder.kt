package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.rx.CurrentValueObservable
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * Holds the current [ConfigSelector] and exposes its selections.
 */
internal object ConfigSelectorHolder {
    /**
     * Replays the most recently injected selector to late subscribers.
     */
    private val behaviorSubject = BehaviorSubject.create<ConfigSelector>()

    val currentValueObservable: CurrentValueObservable<ConfigSelector> =
        CurrentValueObservable(behaviorSubject)

    /**
     * switchMap unsubscribes from earlier selectors, so only selections from the current selector
     * are emitted.
     */
    val specObservable: Observable<ConfigSelector.Selection> = currentValueObservable
        .switchMap { it }

    fun inject(configSelector: ConfigSelector) {
        behaviorSubject.onNext(configSelector)
    }
}
