/*
 * Holds a literal text style; size and line metrics stay expressions while family, weight, style
 * and alignment are fixed values.
 */
package fi.selbenix.common.appconfig.n3k

data class TextStyleValue(
    val family: String,
    val size: ExpressionTreeNode,
    val weight: Int,
    val style: FontStyle,
    val alignment: TextAlignment,
    val color: ColorSpec,
    val lineHeightMultiplier: ExpressionTreeNode?,
    val lineSpacing: ExpressionTreeNode?,
) {
    /** An inline color, or a name path to a spec color. */
    sealed class ColorSpec {
        data class Value(val variants: ColorVariants) : ColorSpec()
        data class Ref(val reference: List<String>) : ColorSpec()

        /**
         * Each helper returns null when the spec is the other variant.
         */
        val asValue: Value? get() = this as? Value
        val asRef: Ref? get() = this as? Ref
    }
}
