/*
 * Holds one image element of the layout as unevaluated expression trees plus enum choices that the
 * parser fills in.
 */
package fi.selbenix.common.appconfig.n3k

data class ImageNode(
    val id: String?,
    val source: ExpressionTreeNode,
    val includeIf: ExpressionTreeNode?,
    val backgroundColor: ExpressionTreeNode?,
    val fallbackImage: ExpressionTreeNode?,
    val width: ExpressionTreeNode?,
    val height: ExpressionTreeNode?,
    val mode: Mode,
    val imageCrop: Crop,
    val padding: ElementPadding?,
    val sizeParameters: SizeParameters,
    val tapTarget: ExpressionTreeNode?,
    val x: ExpressionTreeNode?,
    val y: ExpressionTreeNode?,
    val midY: ExpressionTreeNode?,
    val positionSwitch: ExpressionTreeNode?,
) {
    /**
     * The parser uses FILL when mode is absent or unrecognised.
     */
    enum class Mode { FIT, FILL }
    /**
     * Read from the JSON key "crop"; NONE when that key is absent or unrecognised.
     */
    enum class Crop { NONE, CIRCLE }

    /** How a URL image's download size is chosen. */
    enum class SizeParameters { SCREEN, LAYOUT, NONE }
}
