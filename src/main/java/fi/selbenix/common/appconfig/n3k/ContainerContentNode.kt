/*
 * Holds a container's child layout nodes, in list order.
 */
package fi.selbenix.common.appconfig.n3k

data class ContainerContentNode(val content: List<LayoutNode>)
