/*
 * Turns an image node into a sized image display item, or returns null when the node is excluded
 * or no usable image or height can be found. Invoking it first publishes the available width and
 * height into the shared namespace. It then resolves the image source through a chain of
 * alternatives and derives width and height from explicit values, the image's intrinsic size or
 * the article's recorded image dimensions. Finally it registers the item under its id so later
 * expressions can reference it.
 */
package fi.selbenix.maggio.library.n3k

import android.graphics.drawable.Drawable
import fi.selbenix.common.RAssert
import fi.selbenix.common.appconfig.n3k.ExpressionTreeNode
import fi.selbenix.common.appconfig.n3k.ImageNode
import java.net.URL

internal class ThrowingImageItemLambda(
    private val node: ImageNode,
    private val calculator: SizeCalculator,
    private val namespace: SplitNamespace,
    /**
     * The [ItemInfo] of the current item
     */
    private val itemInfo: ItemInfo?,
    /**
     * The container's total width
     */
    private val availableWidth: Double,
    /**
     * The container's total height, or null
     */
    private val availableHeight: Double?,
    private val layoutModifiers: StylingLayoutModifiers,
) : (EvaluationContext) -> DisplayItem.Image? {
    /**
     * An include condition that evaluates false skips the node before anything is written to the
     * namespace.
     */
    override fun invoke(evaluationContext: EvaluationContext): DisplayItem.Image? {
        if (!evaluateIncludeIf(node.includeIf, calculator.log, evaluationContext)) {
            return null
        }

        namespace.modifySelf { ns ->
            availableHeight?.let {
                ns["availableHeight"] = it
            }
            ns["availableWidth"] = availableWidth
        }

        val bg = node.backgroundColor?.let { evaluationContext.evaluate(it)?.let(calculator::color) }

        val source = evaluationContext.evaluate(node.source)
        // Sources are tried in order: a URL, a string parsed as a URL, a Drawable, a wrapped
        // drawable, and then, for articles only, the node's fallback image. A malformed string
        // becomes null and falls through to the next option.
        val imageSelectionInfo = imageSelectionWithUrl(source as? URL)
            ?: imageSelectionWithUrl(
                (source as? String)?.let {
                    try {
                        URL(it)
                    } catch (e: Exception) {
                        null
                    }
                },
            )
            ?: imageSelectionWithDrawable(source as? Drawable)
            ?: imageSelectionWithDrawable((source as? EvaluationNamespaceDrawableWrapper)?.drawable)
            ?: (itemInfo as? ItemInfo.Article)?.let {
                // When the placeholder is omitted for this article, the chain reaches the final
                // warning and returns null.
                if (layoutModifiers.shouldOmitPlaceholder(it.info.article.uuid())) {
                    null
                } else {
                    when (val fallback = calculator.optionalEvaluate(node.fallbackImage, node, "fallbackImage", namespace)) {
                        is Drawable -> ImageSelectionInfo(DisplayItem.Image.ImageContent.Image(fallback), true)
                        is EvaluationNamespaceDrawableWrapper -> ImageSelectionInfo(
                            DisplayItem.Image.ImageContent.Image(fallback.drawable),
                            true,
                        )
                        else -> {
                            calculator.log.warn("No source or fallback image found for article")
                            return null
                        }
                    }
                }
            }
            ?: run {
                calculator.log.warn("No source image found")
                return null
            }
        val imageContent = imageSelectionInfo.imageContent
        // Width comes from the node, else from the scaled intrinsic width of a non-fallback
        // drawable, else from availableWidth. URL content and fallback images therefore take the
        // full available width.
        val width = calculator.optionalEvaluate(node.width, node, "width", namespace)?.forceAsRounded(calculator) ?: if (!imageSelectionInfo.isFallback) {
            (imageContent as? DisplayItem.Image.ImageContent.Image)?.image?.intrinsicWidth?.toDouble()?.let(
                calculator.scaler::scalePixels,
            )
        } else {
            null
        } ?: availableWidth
        // Without a node height, a drawable keeps its aspect ratio. For example, an intrinsic size
        // of 200 by 100, scaled to 400 by 200, with a width of 300 gives a ratio of 0.75 and a
        // height of 150.
        val height = calculator.optionalEvaluate(node.height, node, "height", namespace)?.forceAsRounded(calculator) ?: (imageContent as? DisplayItem.Image.ImageContent.Image)?.image?.let { image ->
            val ratio = width / calculator.scaler.scalePixels(image.intrinsicWidth.toDouble())
            calculator.rounder(calculator.scaler.scalePixels(image.intrinsicHeight.toDouble()) * ratio)
        } ?: (itemInfo as? ItemInfo.Article)?.info?.article?.let { article ->
            if (article.imageWidth > 0 && article.imageHeight > 0) {
                // Otherwise the article's image dimensions set the aspect ratio. For example, 1200
                // by 800 gives 1.5, so a width of 300 yields a height of 200; a zero dimension
                // skips this step.
                calculator.rounder(width / (article.imageWidth.toDouble() / article.imageHeight.toDouble()))
            } else {
                null
            }
        } ?: run {
            calculator.log.warn("Couldn't determine height for image", null)
            return null
        }
        RAssert.assert(!height.isNaN())

        val item = DisplayItem.Image(
            backgroundColor = bg ?: DisplayColorVariants.clear,
            content = imageContent,
            id = node.id,
            midY = node.midY,
            mode = node.mode,
            imageCrop = node.imageCrop,
            padding = node.padding?.let { calculator.edgeInsets(it, namespace)?.rounded(calculator.rounder) } ?: EdgeInsets.zero,
            positionSwitch = node.positionSwitch,
            size = Size(width, height),
            sizeParameters = node.sizeParameters,
            tapTarget = node.tapTarget?.let { evaluationContext.evaluate(it) },
            x = node.x,
            y = node.y,
        )

        // Storing the item under its id lets later expressions in the same namespace look it up.
        item.id?.let {
            namespace[it] = item
        }

        return item
    }

    private fun EvaluationContext.evaluate(node: ExpressionTreeNode): Any? = node.evaluate(this)

    // Converts an evaluated value to a double and rounds it with the calculator's rounder.
    private fun Any.forceAsRounded(calculator: SizeCalculator): Double = calculator.rounder(forceAsDouble())

    private fun imageSelectionWithDrawable(drawable: Drawable?): ImageSelectionInfo? {
        return ImageSelectionInfo(DisplayItem.Image.ImageContent.Image(drawable ?: return null), false)
    }

    private fun imageSelectionWithUrl(url: URL?): ImageSelectionInfo? {
        return ImageSelectionInfo(DisplayItem.Image.ImageContent.URL(url ?: return null), false)
    }
}
