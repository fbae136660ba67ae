/*
 * Turns the callback-based token request into an RxJava Single that emits the callback's value
 * wrapped in Optional.
 */
package fi.selbenix.common.extensions

import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.Optional
import fi.selbenix.common.shared.TokenProvider
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

fun TokenProvider.token(
        reason: TokenProvider.RequestReason,
        trigger: TokenProvider.TokenRequestTrigger
): Single<Optional<String>> {
    // The request starts on the UI executor at subscription, and the Single succeeds only when the
    // callback fires.
    return Single
            .create<Optional<String>> { emitter ->
                this.token(reason, trigger) { emitter.onSuccess(Optional(it)) }
            }
            .subscribeOn(Schedulers.from(ExecutorPool.uiExecutor))
}
