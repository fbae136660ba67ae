/*
 * Runs a block off the main thread and hands its result to a second block on the UI executor,
 * returning a Disposable; both void variants feed into the same generic path.
 */
@file:JvmName("LegacyAsyncTask")

package fi.selbenix.common.utils

import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.Log
import fi.selbenix.common.Optional
import fi.selbenix.common.rx.subscribeBy
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Executor

@JvmOverloads
public fun <T> asyncTask(
    backgroundBlock: () -> T,
    mainBlock: (T) -> Unit = { },
    executor: Executor? = null,
): Disposable {
    // Unit only starts the chain; the map runs on the given executor, or on the io scheduler if
    // none is given.
    return Single.just(Unit)
        .observeOn(executor?.let { Schedulers.from(it) } ?: Schedulers.io())
        .map { Optional(backgroundBlock()) }
        .observeOn(Schedulers.from(ExecutorPool.uiExecutor))
        .subscribeBy(
            onError = { error: Throwable ->
                Log.warn(error) { "asyncTask failed." }
            },
            onSuccess = { mainBlock(it.value) },
        )
}

@JvmOverloads
public fun voidAsyncTask(
    backgroundBlock: () -> Unit,
    mainBlock: () -> Unit,
    executor: Executor? = null,
): Disposable {
    return asyncTask(backgroundBlock, { mainBlock() }, executor)
}

public fun voidAsyncTask(
    backgroundBlock: () -> Unit,
    executor: Executor? = null,
): Disposable {
    return voidAsyncTask(backgroundBlock, { }, executor)
}
