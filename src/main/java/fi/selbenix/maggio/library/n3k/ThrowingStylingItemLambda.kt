/*
 * Writes the container's available width, and its available height when known, into a mutable
 * namespace map under the keys availableWidth and availableHeight.
 */
package fi.selbenix.maggio.library.n3k

internal class ThrowingStylingItemLambda(
    private val availableHeight: Double?,
    private val availableWidth: Double,
) : (MutableMap<String, Any?>) -> Unit {
    override fun invoke(ns: MutableMap<String, Any?>) {
        availableHeight?.let {
            ns["availableHeight"] = it
        }
        ns["availableWidth"] = availableWidth
    }
}
