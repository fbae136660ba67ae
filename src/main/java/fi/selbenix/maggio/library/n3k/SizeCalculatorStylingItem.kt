/*
 * Sizes one styling content node as the block run by inContextWithNamespace: it checks includeIf,
 * sets up the node's bindings and hands the rest to StylingItemValueLambda with a fresh list for
 * subitems.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.appconfig.n3k.StylingContentNode

internal class SizeCalculatorStylingItem(
    private val node: StylingContentNode,
    private val calculator: SizeCalculator,
    private val namespace: SplitNamespace,
    private val forceHeight: Double?,
    private val availableWidth: Double,
    private val itemInfo: ItemInfo,
    private val columnSpan: Int,
    private val layoutModifiers: StylingLayoutModifiers
) : (EvaluationContext) -> DisplayItem.Styling? {

    override fun invoke(evaluationContext: EvaluationContext): DisplayItem.Styling? {
        // An excluded node returns null before any of its bindings are evaluated.
        if (!evaluateIncludeIf(node.includeIf, calculator.log, evaluationContext)) return null
        val bindings = Bindings.tryWithSpecBindings(node.bindings, calculator.log, evaluationContext)
        val subitems = arrayListOf<DisplayItem>()
        return bindings.run(namespace, StylingItemValueLambda(node, forceHeight, availableWidth, calculator, subitems, itemInfo, columnSpan, layoutModifiers))
    }
}
