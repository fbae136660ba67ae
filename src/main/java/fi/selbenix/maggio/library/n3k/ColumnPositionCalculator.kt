/*
 * Assigns each styled item a row, start column and column span on a grid whose width comes from
 * the screen layouter. position walks the items in order and keeps a set of occupied columns for
 * the current row. Floating items that continue a group are packed into free columns by
 * pickColumn, and every other item opens a new row.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.appconfig.n3k.FloatSide

internal class ColumnPositionCalculator(private val screenLayouter: ScreenLayouter) {

    /**
     * Adds columns from through from + length - 1 to the occupied set; a length of 0 adds nothing.
     */
    private fun markColumns(
        used: MutableSet<Int>,
        from: Int,
        length: Int
    ) {
        val columns = from until from + length
        used.addAll(columns)
    }

    private fun pickColumn(
        used: MutableSet<Int>,
        prefer: FloatSide,
        length: Int
    ): ColumnPick {
        require(length > 0)

        val numColumns = screenLayouter.numberOfColumns

        // LEFT takes the lowest start column whose span fits, and RIGHT takes the highest end
        // column and returns the span's start. For example, with 4 columns, {0,1} used and length
        // 2, LEFT gives 2; with {3} used, RIGHT fits columns 2 and 1 and returns 1.
        when (prefer) {
            FloatSide.LEFT -> {
                for (column in 0 until numColumns) {
                    if (pickColumnCanFitLeft(length, numColumns, used, column)) {
                        return ColumnPick(column, false)
                    }
                }
            }
            FloatSide.RIGHT -> {
                for (column in ((numColumns - 1) downTo 0)) {
                    if (pickColumnCanFitRight(length, used, column)) {
                        return ColumnPick(column - (length - 1), false)
                    }
                }
            }
        }

        // No span fits on this row; position starts a new row when the returned pick's newRow is
        // set.
        return ColumnPick.starting
    }

    private fun pickColumnCanFitLeft(
        length: Int,
        numColumns: Int,
        used: Set<Int>,
        column: Int
    ): Boolean {
        val columns = column until column + length
        for (c in columns) {
            if (c >= numColumns || used.contains(c)) {
                return false
            }
        }
        return true
    }

    private fun pickColumnCanFitRight(
        length: Int,
        used: Set<Int>,
        column: Int
    ): Boolean {
        val columns = (column downTo column - (length - 1))
        for (c in columns) {
            if (c < 0 || used.contains(c)) {
                return false
            }
        }
        return true
    }

    fun position(items: List<SizedItem>): List<ColumnPositionedItem> {
        val numColumns = screenLayouter.numberOfColumns

        val usedColumns = mutableSetOf<Int>() // Columns that cannot be used on current row.
        val positionedItems = mutableListOf<ColumnPositionedItem>()
        // Starts at -1 so the first startNewRow call yields row 0.
        var row = -1

        fun startNewRow() {
            usedColumns.clear()
            row++
        }

        var previousFloat: FloatSide? = null // Float of previous item.
        for (sizedItem in items) {
            // Non-styling items are skipped entirely and leave previousFloat unchanged.
            val displayItem = sizedItem.displayItem as? DisplayItem.Styling ?: continue

            val length = displayItem.columnSpan
            val isFirstInGroup = sizedItem.isFirstInGroup
            val float = displayItem.float

            // Carousel items take no columns; the first one of a group starts a new row.
            if (sizedItem.isInsideCarousel) {
                if (isFirstInGroup) {
                    startNewRow()
                }
                positionedItems.add(ColumnPositionedItem(
                    item = sizedItem,
                    startsNewRow = isFirstInGroup,
                    column = 0,
                    columnSpan = 0,
                    row = row
                ))
            } else if (previousFloat != null && !isFirstInGroup && length > 0) {
                // Continue the floating group; items without a float go to the left side.
                val requestedSide = displayItem.float ?: FloatSide.LEFT
                val pick = pickColumn(usedColumns, requestedSide, length)
                // When the pick asks for a new row, the occupied set is cleared first, so the
                // marking below fills the new row.
                if (pick.newRow) {
                    startNewRow()
                }
                markColumns(usedColumns, pick.index, length)
                positionedItems.add(ColumnPositionedItem(
                    item = sizedItem,
                    startsNewRow = pick.newRow,
                    column = pick.index,
                    columnSpan = length,
                    row = row
                ))
            } else if (float != null && length > 0) {
                // New row for an item that initiates a floating group.
                startNewRow()
                val pick = pickColumn(usedColumns, float, length)
                markColumns(usedColumns, pick.index, length)
                positionedItems.add(ColumnPositionedItem(
                    item = sizedItem,
                    startsNewRow = true,
                    column = pick.index,
                    columnSpan = length,
                    row = row
                ))
            } else {
                // New row.
                startNewRow()
                positionedItems.add(ColumnPositionedItem(
                    item = sizedItem,
                    startsNewRow = true,
                    column = 0,
                    columnSpan = length,
                    row = row
                ))
                // A span of 0 or less marks the whole row as occupied, so a following continued
                // float cannot share it and moves to a new row.
                markColumns(
                    used = usedColumns,
                    from = 0,
                    length = if (length > 0) length else numColumns
                )
            }

            // Carousel and non-floating items also update this, so a null float ends the group for
            // the next item.
            previousFloat = displayItem.float
        }

        return positionedItems
    }
}
