/*
 * Measures one text node as the block run by SizeCalculator.inContextWithNamespace. It evaluates
 * the source and text style, then turns the source into a string, either directly or through the
 * date, article or number formatting in SizeCalculator. The string is laid out with a StaticLayout
 * at the measuring width, and the height and width are read back from it. When the node has an id,
 * the result is stored in the namespace under that id, so later expressions can refer to it. Any
 * missing or unusable value logs a warning and returns null, and SizeCalculator.textItem turns
 * thrown errors into null as well.
 */
package fi.selbenix.maggio.library.n3k

import android.graphics.Paint
import android.os.Build
import android.text.Layout
import android.text.Spanned
import android.text.SpannableString
import android.text.StaticLayout
import android.text.TextDirectionHeuristics
import android.text.TextPaint
import android.text.style.AlignmentSpan

import fi.selbenix.common.appconfig.n3k.ExpressionTreeNode
import fi.selbenix.common.appconfig.n3k.TextAlignment
import fi.selbenix.common.appconfig.n3k.TextNode
import fi.selbenix.common.appconfig.n3k.TextStyle

import java.util.Date

import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.min

internal class SizeCalculatorTextItem(
    private val node: TextNode,
    private val calculator: SizeCalculator,
    private val availableWidth: Double,
    private val namespace: SplitNamespace
) : (EvaluationContext) -> DisplayItem.Text? {

    override fun invoke(evaluationContext: EvaluationContext): DisplayItem.Text? {
        if (!evaluateIncludeIf(node.includeIf, calculator.log, evaluationContext)) return null

        fun evaluateExpression(node: ExpressionTreeNode): Any? = evaluate(node, evaluationContext)

        // Forces the value to a Double and passes it through the screen rounder, so explicit sizes
        // land on the same grid as measured ones.
        fun Any.forceAsRounded(): Double = calculator.rounder(forceAsDouble()).toDouble()

        val sourceValue: Any? = evaluateExpression(node.source)

        val textStyleExpressionValue = evaluateExpression(node.textStyle)
        if (textStyleExpressionValue == null) {
            calculator.log.warn("No text style found", null, mapOf("expression" to node.textStyle))
            return null
        }

        // The style may arrive wrapped for evaluation, as a spec TextStyle that still has to be
        // built, or already as a DisplayTextStyle; the three forms are tried in that order.
        val textStyle: DisplayTextStyle? = (textStyleExpressionValue as? EvaluationNamespaceTextStyleWrapper)?.textStyle
            ?: when (textStyleExpressionValue) {
                is TextStyle -> DisplayTextStyle.make(textStyleExpressionValue, calculator.log, calculator.typefaceMetrics, evaluationContext)
                else -> null
            } ?: textStyleExpressionValue as? DisplayTextStyle
        if (textStyle == null) {
            calculator.log.warn("Text style expression resulted in unrecognized type", null, mapOf("expression" to node.textStyle, "value" to textStyleExpressionValue))
            return null
        }

        // Padding is rounded with the same rounder as the sizes and is zero on every side when the
        // node has none.
        val padding = node.padding?.let { padding -> calculator.edgeInsets(padding, namespace)?.rounded(calculator.rounder) } ?: EdgeInsets.zero
        // Without a format the source must already be a String. With a format, a Date uses
        // formatDate, an article wrapper uses formatText and a Long uses the locale number
        // formatter. Any other source, or a formatter that returns null, logs a warning and drops
        // the node.
        val text: String = when (val format = node.format) {
            null -> sourceValue as? String
            else -> {
                var text: String? = null

                if (text == null && sourceValue is Date) {
                    text = calculator.formatDate(sourceValue, format, namespace)
                    if (text == null) {
                        calculator.log.warn("Failed to format date", null, mapOf("date" to sourceValue, "format" to format))
                        return null
                    }
                }

                if (text == null && sourceValue is EvaluationNamespaceArticleWrapper) {
                    text = calculator.formatText(sourceValue.article, format, namespace)
                    if (text == null) {
                        calculator.log.warn("Failed to format text", null, mapOf("article" to sourceValue.article, "format" to format))
                        return null
                    }
                }

                if (text == null && sourceValue is Long) {
                    // The format string is not used for numbers, e.g. 1234567 gives "1,234,567" in
                    // an English locale.
                    text = calculator.numberFormatter.format(sourceValue)
                }

                if (text == null) {
                    calculator.log.warn("Unsupported format source value type", null, mapOf("sourceValue" to (sourceValue ?: "(null)")))
                    return null
                }

                text
            }
        } ?: run {
            calculator.log.warn("No text value found", null, mapOf("sourceValue" to (sourceValue ?: "(null)")))
            return null
        }

        val backgroundColor = (node.backgroundColor?.let { expression -> evaluateExpression(expression) })?.let { value -> calculator.color(value) }
        // maxWidth must evaluate, or requireEvaluate throws and the node is dropped; the other
        // optional values just fall back when they evaluate to null.
        val nodeMaxWidth = node.maxWidth?.let { expression -> calculator.requireEvaluate(expression, node, propertyName = "maxWidth", namespace = namespace).forceAsRounded() }
        // An explicit width counts as the total width, so the horizontal padding is subtracted to
        // get the width left for the text.
        val nodeWidth: Double? = (node.width?.let { expression -> evaluateExpression(expression)?.forceAsRounded()?.minus(padding.width) })
        val nodeLineSpacing = (textStyle.lineSpacing?.let { expression ->
            evaluateExpression(expression)?.let { value ->
                calculator.scaler.dpToPixels(value.forceAsRounded())
            }
        })
        val nodeLineHeightMultiplier = textStyle.lineHeightMultiplier?.let { expression ->
            evaluateExpression(expression)?.forceAsDouble()
        }
        // Measures at the explicit width, else the max width, else the available width minus
        // padding. The available width is floored and the padding ceiled, so rounding never adds
        // room, e.g. 320.7 available with 16.2 padding gives 320 − 17 = 303.
        val measuredWidth = nodeWidth ?: nodeMaxWidth ?: (floor(availableWidth) - ceil(padding.width))
        val attributedText = SpannableString(text).also { attributedText ->
            val alignmentSpan = AlignmentSpan.Standard(
                when (textStyle.alignment) {
                    TextAlignment.LEFT -> Layout.Alignment.ALIGN_NORMAL
                    TextAlignment.CENTER -> Layout.Alignment.ALIGN_CENTER
                    TextAlignment.RIGHT -> Layout.Alignment.ALIGN_OPPOSITE
                    // Justified text is laid out with normal alignment.
                    TextAlignment.JUSTIFIED -> Layout.Alignment.ALIGN_NORMAL
                }
            )
            // The span covers the whole string, so the chosen alignment applies to every paragraph
            // of the text item.
            attributedText.setSpan(alignmentSpan, 0, text.length, Spanned.SPAN_PARAGRAPH)
        }
        val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            typeface = textStyle.font.fontDescriptor.typeface
            // The font size is scaled to pixels, matching the pixel width given to StaticLayout
            // below.
            textSize = calculator.scaler.scaleTextSizeToPixels(textStyle.font.fontDescriptor.size).toFloat()
            letterSpacing = 0F
        }
        // The layout is built from the plain text, so the alignment span plays no part in this
        // measurement. The width is converted from dp to pixels and truncated to an Int.
        val layout = StaticLayout.Builder.obtain(text, 0, text.length, textPaint, calculator.scaler.dpToPixels(measuredWidth).toInt())
            .setLineSpacing(nodeLineSpacing?.toFloat() ?: 0F, (nodeLineHeightMultiplier ?: 1.0).toFloat())
            .setIncludePad(true)
            .setBreakStrategy(Layout.BREAK_STRATEGY_HIGH_QUALITY)
            .setTextDirection(TextDirectionHeuristics.FIRSTSTRONG_LTR)
            .setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NORMAL)
            .setMaxLines(Int.MAX_VALUE)
            .apply {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    setJustificationMode(Layout.JUSTIFICATION_MODE_NONE)
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // Use the line spacing of fallback fonts, available from SDK 28.
                    setUseLineSpacingFromFallbacks(true)
                }
            }
            .build()
        // An explicit height wins; otherwise the layout's pixel height is converted with
        // scalePixels and rounded.
        val height = node.height?.let { expression -> evaluateExpression(expression)?.forceAsRounded() }
            ?: calculator.rounder(calculator.scaler.scalePixels(layout.height.toDouble())).toDouble()
        // Unwrapped text width plus one pixel.
        val truncatedWidth = (StaticLayout.getDesiredWidth(text, textPaint) + 1).toDouble()
        // Without an explicit width the item is as wide as its unwrapped text, but it is then
        // capped at the layout's width, so short text hugs its content and wrapped text fills the
        // layout.
        val width = nodeWidth ?: calculator.scaler.scalePixels(truncatedWidth)
        val layoutWidth = calculator.scaler.scalePixels(layout.width.toDouble())
        val size = calculator.rounder(min(width, layoutWidth)).toDouble()
        val colorVariants: DisplayColorVariants = backgroundColor ?: DisplayColorVariants.clear
        // The ascent is stored as a positive distance by negating the font's ascent, and the
        // descent is measured from the top as the height minus the font's descent.
        val result = DisplayItem.Text(
            backgroundColor = colorVariants,
            myId = node.id,
            firstBaseline = node.firstBaseline,
            fontDescriptor = textStyle.font.fontDescriptor,
            color = textStyle.color,
            lineHeightMultiplier = nodeLineHeightMultiplier ?: 1.0,
            lineSpacing = nodeLineSpacing ?: 0.0,
            midY = node.midY,
            edgeInsets = padding,
            positionSwitch = node.positionSwitch,
            size = Size(width = size, height = height),
            tapTarget = node.tapTarget?.let { expression -> evaluateExpression(expression) },
            rawValue = text,
            attributedText = attributedText,
            ascent = -textStyle.font.metrics.ascent.toDouble(),
            descent = height - textStyle.font.metrics.descent.toDouble(),
            x = node.x,
            y = node.y
        )

        // Only nodes with an id are stored, under that id, so later nodes of the same item can
        // refer to this text item.
        result.id?.let { id -> namespace.set(id, result) }

        return result
    }
}
