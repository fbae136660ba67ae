package fi.selbenix.maggio.library.n3k

/**
 * Specifies which column index to pick next
 */
internal data class ColumnPick(
    val index: Int,
    val newRow: Boolean
) {
    companion object {
        /**
         * Starts at column 0 on a new row.
         */
        val starting: ColumnPick by lazy {
            ColumnPick(0, true)
        }
    }
}
