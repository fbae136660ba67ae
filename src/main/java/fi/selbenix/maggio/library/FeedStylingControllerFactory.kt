/*
 * Supplies a new FeedStylingController on each call, each built around the same driver factory
 * given at construction.
 */
package fi.selbenix.maggio.library

import fi.selbenix.maggio.library.n3k.DriverFactory
import fi.selbenix.maggio.library.n3k.FeedStylingController

class FeedStylingControllerFactory(private val driverFactory: DriverFactory) : () -> FeedStylingController {
    override fun invoke(): FeedStylingController {
        return FeedStylingController(driverFactory)
    }
}
