/*
 * Result of evaluating a layout spec for one item: a tree of display items whose sizes are already
 * computed. Position expressions stay unevaluated until the placement step. Styling is the
 * container, carrying children and box properties. Text, Image and Rectangle are leaves with a
 * fixed size, and Spacer has neither an id nor a tap target. The sealed hierarchy makes a when
 * over these kinds exhaustive.
 */
package fi.selbenix.maggio.library.n3k

import android.graphics.drawable.Drawable
import android.text.SpannableString
import fi.selbenix.common.appconfig.n3k.ExpressionTreeNode
import fi.selbenix.common.appconfig.n3k.FloatSide
import fi.selbenix.common.appconfig.n3k.ImageNode
import fi.selbenix.maggio.library.news.styles.NewsListCellLayoutStyle

/**
 * A sized element of an item's layout. Sizes are in layout points; the x / y / midY expressions
 * are left for placement, where the sibling items they may refer to have frames.
 */
sealed class DisplayItem {
    /**
     * Null for an item that has no id; Text stores its id in myId and exposes it here.
     */
    abstract val id: String?
    abstract val tapTarget: Any?

    val nodeId: String?
        get() = id

    /**
     * Every field has a default, such as a clear background and zero padding, so a builder passes
     * only what the node sets.
     */
    data class Styling(
        val backgroundColor: DisplayColorVariants = DisplayColorVariants.clear,
        val bindings: List<Map<String, ExpressionTreeNode>> = emptyList(),
        val borderRadius: Double = 0.0,
        val children: List<DisplayItem> = emptyList(),
        val columnSpan: Int = 0,
        val float: FloatSide? = null,
        /** A fixed height; null fits the children. */
        val height: Double? = null,
        override val id: String? = null,
        val listLayoutStyleType: NewsListCellLayoutStyle? = null,
        val maxY: ExpressionTreeNode? = null,
        val minHeight: ExpressionTreeNode? = null,
        val padding: EdgeInsets = EdgeInsets.zero,
        val positionSwitch: ExpressionTreeNode? = null,
        val shadow: DisplayShadow? = null,
        val squeezeOrder: ExpressionTreeNode? = null,
        override val tapTarget: Any? = null,
        /** A fixed width; null takes the available width. */
        val width: Double? = null,
        val x: ExpressionTreeNode? = null,
        val y: ExpressionTreeNode? = null,
    ) : DisplayItem() {
        /**
         * Another name for borderRadius; both always return the same value.
         */
        val cornerRadius: Double
            get() = borderRadius

        companion object {
            /** A plain box around items, as made for a forEach node. */
            fun container(items: List<DisplayItem>): Styling = Styling(children = items)
        }
    }

    /**
     * size is the text's own size; padding is added around it. ascent is the first baseline and
     * descent the last one, both from the text's top.
     */
    data class Text(
        val backgroundColor: DisplayColorVariants,
        val myId: String?,
        val firstBaseline: ExpressionTreeNode?,
        val fontDescriptor: FontDescriptor,
        val color: DisplayColorVariants,
        val lineHeightMultiplier: Double,
        val lineSpacing: Double,
        val midY: ExpressionTreeNode?,
        val edgeInsets: EdgeInsets,
        val positionSwitch: ExpressionTreeNode?,
        val size: Size,
        override val tapTarget: Any?,
        val rawValue: String,
        val attributedText: SpannableString,
        val ascent: Double,
        val descent: Double,
        val x: ExpressionTreeNode?,
        val y: ExpressionTreeNode?,
    ) : DisplayItem() {
        /**
         * These properties only rename constructor fields, so either name reads the same value;
         * for example, textLastBaseline returns descent.
         */
        override val id: String? get() = myId
        val foregroundColor: DisplayColorVariants get() = color
        val padding: EdgeInsets get() = edgeInsets
        val spannableString: SpannableString get() = attributedText
        val textFirstBaseline: Double get() = ascent
        val textLastBaseline: Double get() = descent
    }

    /**
     * size is the image box in layout points. mode, imageCrop and sizeParameters keep the spec's
     * ImageNode values as they are.
     */
    data class Image(
        val backgroundColor: DisplayColorVariants,
        val content: ImageContent,
        override val id: String?,
        val midY: ExpressionTreeNode?,
        val mode: ImageNode.Mode,
        val imageCrop: ImageNode.Crop,
        val padding: EdgeInsets,
        val positionSwitch: ExpressionTreeNode?,
        val size: Size,
        val sizeParameters: ImageNode.SizeParameters,
        override val tapTarget: Any?,
        val x: ExpressionTreeNode?,
        val y: ExpressionTreeNode?,
    ) : DisplayItem() {
        /** Null for a drawable image. */
        val url: java.net.URL?
            get() = (content as? ImageContent.URL)?.url

        /**
         * Either an in-memory drawable or a remote URL; code that loads the image must handle both
         * cases.
         */
        sealed class ImageContent {
            data class Image(val image: Drawable) : ImageContent()
            data class URL(val url: java.net.URL) : ImageContent()
        }
    }

    /**
     * A filled box with no children, painted with either a solid color pair or a gradient.
     */
    data class Rectangle(
        val background: Background,
        override val id: String?,
        val midY: ExpressionTreeNode?,
        val positionSwitch: ExpressionTreeNode?,
        val size: Size,
        override val tapTarget: Any?,
        val x: ExpressionTreeNode?,
        val y: ExpressionTreeNode?,
    ) : DisplayItem() {
        sealed class Background {
            data class Color(val color: DisplayColorVariants) : Background()
            data class Gradient(val gradient: DisplayGradient) : Background()
        }
    }

    /**
     * A stateless singleton, so every Spacer is the same object; its id and tap target are always
     * null.
     */
    object Spacer : DisplayItem() {
        override val id: String? get() = null
        override val tapTarget: Any? get() = null
    }
}
