package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.appconfig.n3k.ExpressionTreeNode

import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

/**
 * A missing condition includes the item. An exception while evaluating excludes it and is logged
 * rather than rethrown.
 */
internal fun evaluateIncludeIf(node: ExpressionTreeNode?, log: StylingLog, context: EvaluationContext): Boolean {
    if (node == null) return true
    try {
        return evaluateConditional(node, context)
    } catch (e: Exception) {
        log.warn("Error evaluating includeIf", e, metadata = mapOf("conditional" to node))
        return false
    }
}

/**
 * Uses the default calendar and time zone. Milliseconds are not checked, so a time of 00:00:00.500
 * still counts as date-only.
 */
private fun isDateOnly(date: Date): Boolean {
    // Extract hours/seconds/minutes and check if they are all zero.
    val calendar = GregorianCalendar.getInstance().apply { time = date }
    val hr = calendar[Calendar.HOUR_OF_DAY]
    val min = calendar[Calendar.MINUTE]
    val sec = calendar[Calendar.SECOND]

    return hr == 0 && min == 0 && sec == 0
}

private inline fun <NS : EvaluationNamespaceWritable> NS.modifySelf(function: (MutableMap<String, Any?>) -> Unit) {
    // Does nothing when "self" is absent or is not a mutable map.
    val map = this["self"] as? MutableMap<String, Any?> ?: return
    function(map)
}
