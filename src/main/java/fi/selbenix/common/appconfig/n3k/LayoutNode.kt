/*
 * Wraps each kind of layout element in one sealed type so a container can hold mixed children; the
 * parser picks the variant from the JSON "type" key.
 */
package fi.selbenix.common.appconfig.n3k

sealed class LayoutNode {
    data class StylingContent(val node: StylingContentNode) : LayoutNode()
    data class ContainerContent(val node: ContainerContentNode) : LayoutNode()
    data class Text(val node: TextNode) : LayoutNode()
    data class ForEach(val node: ForEachNode) : LayoutNode()
    data class Fragment(val node: FragmentNode) : LayoutNode()
    data class Image(val node: ImageNode) : LayoutNode()
    data class Rectangle(val node: RectangleNode) : LayoutNode()
    object Spacer : LayoutNode()
}
