/*
 * Base for page work: subclasses supply run, the fields are the engine's ordering keys, and cancel
 * only sets a flag.
 */
package fi.selbenix.maggio.reader.rendering

import fi.selbenix.common.Orientation
import fi.selbenix.maggio.reader.model.Issue
import fi.selbenix.maggio.reader.model.Page

/**
 * A piece of page work the rule engine orders and runs: by issue, page, orientation, then
 * intraPagePriority (lower first). A cancelled operation is skipped.
 */
abstract class Operation(
    val issue: Issue,
    val page: Page,
    val orientation: Orientation,
    val intraPagePriority: Int,
) : Runnable {
    /**
     * Volatile because cancel may be called on a thread other than the one running the operation.
     */
    @Volatile
    var isCancelled = false
        private set

    val issueID: String? get() = issue.id

    val pageIndex: Int get() = page.index

    fun cancel() {
        isCancelled = true
    }
}
