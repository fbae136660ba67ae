/*
 * Pairs a sized item with its computed row, start column and span; three properties delegate to
 * the wrapped item.
 */
package fi.selbenix.maggio.library.n3k

internal data class ColumnPositionedItem(
    val item: SizedItem,
    val startsNewRow: Boolean,
    val column: Int,
    val columnSpan: Int,
    val row: Int
) {
    val displayItem: DisplayItem by item::displayItem
    val isFirstInGroup: Boolean by item::isFirstInGroup
    val isInsideCarousel: Boolean by item::isInsideCarousel
}
