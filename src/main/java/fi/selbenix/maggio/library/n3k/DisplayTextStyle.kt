/*
 * Builds a display text style from a text style specification by resolving its color, evaluating
 * its size, and pairing the resulting font descriptor with typeface metrics. A specification is
 * either a direct value, handled by the first factory, or an expression. An expression's result is
 * either an already finished style, returned as is, or a value passed back to that first factory.
 * Failures of any step are logged as warnings and give null instead of throwing.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.appconfig.n3k.ExpressionTreeNode
import fi.selbenix.common.appconfig.n3k.TextAlignment
import fi.selbenix.common.appconfig.n3k.TextStyle
import fi.selbenix.common.appconfig.n3k.TextStyleValue

data class DisplayTextStyle(
    val source: TextStyleValue?,
    val alignment: TextAlignment,
    val font: MeasuredFontDescriptor,
    val lineHeightMultiplier: ExpressionTreeNode?,
    val lineSpacing: ExpressionTreeNode?,
    val color: DisplayColorVariants,
) {
    companion object {
        fun make(
            textStyleValue: TextStyleValue,
            log: StylingLog,
            typefaceMetrics: TypefaceMetrics,
            context: EvaluationContext,
        ): DisplayTextStyle? {
            // Pushes the style onto the log context so the warnings below carry it; the finally
            // block pops it on every return and on an exception.
            log.addContextKey("textStyleValue", textStyleValue)
            try {
                // An inline color value takes priority; otherwise a non-empty reference is looked
                // up in the namespace and kept only if it is DisplayColorVariants, so an empty
                // reference or a differently typed entry gives null.
                val textColor = textStyleValue.color.asValue
                    ?.variants
                    ?.let(DisplayColorVariants::specColors)
                    ?: textStyleValue.color.asRef
                        ?.let { if (it.reference.isNotEmpty()) context.namespace.value(it.reference) else null }
                        as? DisplayColorVariants

                if (textColor == null) {
                    log.warn("Didn't find color in text style")
                    return null
                }

                // An absent or unevaluable size ends the build with null.
                val size = evaluate(textStyleValue.size, context)?.forceAsDouble()
                if (size == null) {
                    log.warn("Didn't find valid size in text style")
                    return null
                }

                val font = context.fonts.fontDescriptor(textStyleValue, size)
                if (font == null) {
                    log.warn("Could not create font descriptor from text style")
                    return null
                }

                // Metrics are measured for the exact descriptor, so the stored font carries both
                // the description and its measurements.
                val metrics = typefaceMetrics.metricsForFontDescriptor(font)

                return DisplayTextStyle(
                    source = textStyleValue,
                    alignment = textStyleValue.alignment,
                    font = MeasuredFontDescriptor(font, metrics),
                    lineHeightMultiplier = textStyleValue.lineHeightMultiplier,
                    lineSpacing = textStyleValue.lineSpacing,
                    color = textColor,
                )
            } catch (e: Exception) {
                log.warn("Caught an exception trying to create a DisplayTextStyle", e)
                return null
            } finally {
                log.popContext()
            }
        }

        fun make(
            specTextStyle: TextStyle,
            log: StylingLog,
            typefaceMetrics: TypefaceMetrics,
            context: EvaluationContext,
        ): DisplayTextStyle? = when (specTextStyle) {
            is TextStyle.Value -> make(specTextStyle.value, log, typefaceMetrics, context)
            is TextStyle.Expression -> {
                val eval = evaluate(specTextStyle.expr, context)
                when (eval) {
                    is DisplayTextStyle -> eval
                    is TextStyleValue -> make(eval, log, typefaceMetrics, context)
                    else -> {
                        // A null result is logged as the text "(null)" because the map needs a
                        // non-null value.
                        log.warn("Text style expression value was not a TextStyleValue", null, mapOf("value" to (eval ?: "(null)")))
                        null
                    }
                }
            }
        }
    }
}
