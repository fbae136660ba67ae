/*
 * Provides a one-shot cancellation flag with a single optional callback that runs at most once, on
 * the first cancel. Equality and hash come only from the random value, so two tokens built with
 * the same value compare equal.
 */
package fi.selbenix.maggio.library.news

import kotlin.random.Random

class CancelToken(
    private val randomValue: Int = Random.nextInt()
) {

    var isCancelled: Boolean = false
        private set

    private var whenCancelled: (() -> Unit)? = null

    fun cancel() {
        if (isCancelled) {
            return
        }
        isCancelled = true
        whenCancelled?.invoke()
        whenCancelled = null
    }

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (CancelToken::class.java != other?.javaClass)
            return false

        other as CancelToken
        return randomValue == other.randomValue
    }

    override fun hashCode(): Int {
        return randomValue.hashCode()
    }

    /**
     * This replaces any earlier callback, and one registered after cancel() has run is never
     * invoked.
     */
    fun whenCancelled(completion: () -> Unit) {
        whenCancelled = completion
    }
}
