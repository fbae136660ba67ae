/*
 * Wraps each page render in an Operation with intra-page priority 0 and hands it to the
 * RuleEngine, which decides when run is called. run renders through the issue's
 * IssueRenderingLifecycle on whatever thread the engine uses, then posts the bitmap to
 * UiThreadExecutor. The returned Operation is the caller's handle for cancelling.
 */
package fi.selbenix.maggio.reader.rendering

import android.graphics.Bitmap
import fi.selbenix.common.Orientation
import fi.selbenix.common.UiThreadExecutor
import fi.selbenix.maggio.reader.model.Issue
import fi.selbenix.maggio.reader.model.Page

/**
 * Renders page images through the rule engine's queue, so visible pages come first. The image is
 * delivered on the main thread; a cancelled render delivers nothing.
 */
class ImageRenderQueue(private val ruleEngine: RuleEngine) {
    fun renderPage(
        issue: Issue,
        lifecycle: IssueRenderingLifecycle,
        page: Page,
        orientation: Orientation,
        scale: Float,
        completion: (Bitmap) -> Unit,
    ): Operation {
        val operation = object : Operation(issue, page, orientation, 0) {
            override fun run() {
                val bitmap = lifecycle.renderPage(page, scale)
                // Cancellation is checked again on the main thread, so a cancel that lands while
                // the bitmap is being made still suppresses the callback.
                UiThreadExecutor.execute { if (!isCancelled) completion(bitmap) }
            }
        }
        ruleEngine.addOperation(operation)
        return operation
    }
}
