/*
 * A sink for analytics events; implementations decide where each one goes.
 */
package fi.selbenix.editions.internal.event

import fi.selbenix.common.analytics.Event

interface EventWriter {
    fun write(event: Event)
}
