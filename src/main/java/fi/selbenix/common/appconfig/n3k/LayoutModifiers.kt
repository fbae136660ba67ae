/*
 * Carries the relayout switches read from layoutModifiers; when that object is missing the parser
 * builds one with every default, so reordering and placeholder removal are null and no
 * uniform-height groups are listed.
 */
package fi.selbenix.common.appconfig.n3k

/**
 * Spec switches for the relayout passes of the feed driver.
 */
data class LayoutModifiers(
    val reorderSmallGroupItems: SmallGroupItemReordering? = null,
    val removeAdjacentPlaceholderImages: RemoveAdjacentPlaceholderImages? = null,
    val forceUniformHeightInCarousel: Boolean = false,
    val forceUniformHeight: List<ForceUniformHeight> = emptyList(),
) {
    /** The first rule whose condition holds is used. */
    data class SmallGroupItemReordering(val rules: List<ConditionalRule>) {
        /**
         * A rule without a condition gets the parser's shared constant true node as its condition.
         */
        data class ConditionalRule(val condition: ExpressionTreeNode, val rule: Rule)

        /** order lists the group's item indexes in their new order. */
        data class Rule(val order: List<Int>)
    }

    /** Side by side articles of one row both drop their placeholder image. */
    object RemoveAdjacentPlaceholderImages

    /** Groups whose first article has listLayoutStyle get one height. */
    data class ForceUniformHeight(val listLayoutStyle: String, val requireCollection: Boolean)
}
