/*
 * Pairs a section's TitleItem with the PositionedItem placed for it.
 */
package fi.selbenix.maggio.library.n3k

data class PositionedSectionTitle(
    val title: TitleItem,
    val positionedItem: PositionedItem
)
