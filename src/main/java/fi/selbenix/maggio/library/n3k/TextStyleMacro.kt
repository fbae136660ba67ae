/*
 * Turns a text style template into a DisplayTextStyle each time the macro runs. The call's
 * arguments are evaluated in the caller's context and bound by position to templateParams in an
 * overlay namespace, where every template field is then evaluated. A field the template leaves out
 * falls back to the base style, and a field absent from both raises IncompleteValue. The resolved
 * family, style, weight and size select a font descriptor, whose metrics come from the context's
 * TypefaceMetrics.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.appconfig.n3k.ColorVariants
import fi.selbenix.common.appconfig.n3k.ExpressionTreeNode
import fi.selbenix.common.appconfig.n3k.FontStyle
import fi.selbenix.common.appconfig.n3k.TextAlignment
import fi.selbenix.common.appconfig.n3k.TextStyle
import fi.selbenix.common.appconfig.n3k.TextStyleTemplate

internal data class TextStyleMacro(val template: TextStyleTemplate, val templateParams: List<String>) : Macro {
    private fun throwBadType(node: ExpressionTreeNode, type: Any, value: String): Nothing {
        throw EvaluationError.BadExpressionType(node, type.toString(), value)
    }

    private fun throwIncomplete(field: String): Nothing {
        throw EvaluationError.IncompleteValue(TextStyleTemplate::class, field)
    }

    /**
     * Returns null only when the selector finds no node. A node that evaluates to null throws
     * MissingValue, and a value the converter rejects throws BadExpressionType.
     */
    private inline fun <reified T : Any> readTemplate(
        function: (ExpressionTreeNode) -> Any?,
        selector: (TextStyleTemplate) -> ExpressionTreeNode?,
        converter: (Any) -> T?
    ): T? {
        val node = selector(template) ?: return null
        val type = function(node) ?: throw EvaluationError.MissingValue(node)
        return converter(type)
            ?: throwBadType(node, value = type::class.toString(), type = T::class.toString())
    }

    override fun run(args: List<ExpressionTreeNode>, context: EvaluationContext): Any? {
        val arguments = args.map { it.evaluate(context) }
        // zip stops at the shorter list, so surplus arguments are dropped and parameters without
        // an argument stay unbound.
        val namespace = MapNamespace(mapOf(*templateParams.zip(arguments).toTypedArray()))
        val localContext = context.withOverlayNamespace(namespace)

        val function = { expression: ExpressionTreeNode -> expression.evaluate(localContext) }
        // Only the alignment expression sees textAlignmentsNamespace, layered over the parameter
        // bindings.
        val alignmentContext = localContext.withOverlayNamespace(textAlignmentsNamespace.value)

        // The base is unwrapped to its source definition, whose fields act as fallbacks for the
        // fields the template omits.
        val base = template.base?.let {
            val value = function(it) ?: throw EvaluationError.MissingValue(it)
            when (value) {
                is EvaluationNamespaceTextStyleWrapper -> value.textStyle.source
                is TextStyle.Value -> value.value
                else -> throwBadType(it, type = "TextStyle or wrapper", value = value::class.toString())
            }
        }

        val alignment = template.alignment?.let {
            val value = it.evaluate(alignmentContext) ?: throw EvaluationError.MissingValue(it)
            value as? TextAlignment ?: throwBadType(it, type = "TextAlignment", value = value::class.toString())
        } ?: base?.alignment ?: throwIncomplete("alignment")

        // The base size is an expression and is evaluated in the local context, so it can refer to
        // macro parameters. A template size always takes priority over it.
        val size = (
            template.size?.let {
                function(it) ?: throw EvaluationError.MissingValue(it)
            }?.forceAsDouble()
        ) ?: (
            base?.size?.let {
                function(it) ?: throw EvaluationError.MissingValue(it)
            }?.forceAsDouble()
        ) ?: throwIncomplete("size")

        // Each converter accepts one exact type. For example, a weight evaluating to 400.0 fails
        // the Int cast and throws BadExpressionType instead of falling back to the base weight.
        val family = readTemplate(function, TextStyleTemplate::family) { it as? String }
            ?: base?.family
            ?: throwIncomplete("family")
        val weight = readTemplate(function, TextStyleTemplate::weight) { it as? Int }
            ?: base?.weight
            ?: throwIncomplete("weight")
        val style = readTemplate(function, TextStyleTemplate::style) { it as? FontStyle }
            ?: base?.style
            ?: throwIncomplete("style")

        // Fails with FontNotFound when no installed font matches family, style and weight.
        val fontDescriptor = context.fonts.fontDescriptor(
            family = family,
            style = style,
            weight = weight,
            size = size
        ) ?: throw EvaluationError.FontNotFound(family, style, weight)
        val fontMetrics = context.typefaceMetrics.metricsForFontDescriptor(fontDescriptor)

        val measuredFontDescriptor = MeasuredFontDescriptor(fontDescriptor = fontDescriptor, metrics = fontMetrics)

        val color = template.color?.let {
            val variants = function(it) ?: throw EvaluationError.MissingValue(it)
            when (variants) {
                is ColorVariants -> DisplayColorVariants.specColors(variants)
                is DisplayColorVariants -> variants
                else -> throwBadType(it, type = "ColorVariants or DisplayColorStyle", value = variants::class.toString())
            }
        } ?: base?.color?.run {
            // A base colour reference is looked up in the caller's namespace, not the parameter
            // overlay. If it does not resolve to DisplayColorVariants, the result is
            // IncompleteValue for color.
            asValue?.run { DisplayColorVariants.specColors(variants) } ?: asRef?.run {
                context.namespace.value(reference) as? DisplayColorVariants
            }
        } ?: throwIncomplete("color")

        // Line height multiplier and line spacing may stay null and never raise an incomplete
        // error.
        return DisplayTextStyle(
            source = base,
            alignment = alignment,
            font = measuredFontDescriptor,
            lineHeightMultiplier = template.lineHeightMultiplier ?: base?.lineHeightMultiplier,
            lineSpacing = template.lineSpacing ?: base?.lineSpacing,
            color = color
        )
    }
}
