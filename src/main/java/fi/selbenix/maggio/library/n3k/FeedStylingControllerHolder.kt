/*
 * Keeps one FeedStylingController per string key, creating each one lazily from a factory that
 * must be set before the first lookup of a key that is not yet stored.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.Log

object FeedStylingControllerHolder {
    private val store = HashMap<String, FeedStylingController>()
    private var factory: (() -> FeedStylingController)? = null

    fun getFeedStylingController(key: String): FeedStylingController {
        val controller = store[key]
        return if (controller == null) {
            val factoryController = factory?.invoke()
            // Without a factory, a lookup of a key that is not yet stored throws, while keys that
            // are already stored still resolve.
            if (factoryController == null) {
                throw IllegalStateException("FeedStylingControllerHolder factory not set")
            }
            Log.debug("creating new FeedStylingController")
            factoryController.also {
                store[key] = it
            }
        } else {
            controller
        }
    }

    fun setFactory(factory: () -> FeedStylingController) {
        FeedStylingControllerHolder.factory = factory
    }
}
