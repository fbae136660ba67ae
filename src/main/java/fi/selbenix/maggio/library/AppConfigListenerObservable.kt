/*
 * Adapts UserProfile's app config listener to an RxJava Observable that never completes or errors.
 * Each subscriber gets its own listener.
 */
package fi.selbenix.maggio.library

import fi.selbenix.maggio.library.io.model.AppConfig

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Emits the stored app config on subscription (when there is one) and after every update.
 */
class AppConfigListenerObservable(private val userProfile: UserProfile) : Observable<AppConfig>() {
    override fun subscribeActual(observer: Observer<in AppConfig>) {
        val listener = Listener(observer)
        // onSubscribe comes first, as RxJava requires. The listener is registered before the
        // stored config is read, so an update in between is not missed, although it may be emitted
        // twice.
        observer.onSubscribe(listener)
        userProfile.addAppConfigListener(listener)
        userProfile.getAppConfig()?.let { observer.onNext(it) }
    }

    /**
     * Also the subscription's disposable, so the subscriber keeps it alive: AppConfigUpdate holds
     * its listeners only weakly.
     */
    private inner class Listener(private val observer: Observer<in AppConfig>) : UserProfile.AppConfigListener, Disposable {
        @Volatile
        private var disposed = false

        override fun onAppConfigUpdated() {
            if (!disposed) userProfile.getAppConfig()?.let { observer.onNext(it) }
        }

        override fun dispose() {
            // This only stops emissions; the listener stays registered with the profile.
            disposed = true
        }

        override fun isDisposed(): Boolean = disposed
    }
}
