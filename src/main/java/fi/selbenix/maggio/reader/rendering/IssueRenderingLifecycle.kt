// Stand-in for the native page renderer: no native library is loaded and pages render as blank images of their size.
package fi.selbenix.maggio.reader.rendering

import android.graphics.Bitmap
import android.graphics.Color
import fi.selbenix.maggio.reader.model.Page

/**
 * Per-issue rendering state, active between the rule engine's begin and end of the issue's
 * rendering context.
 */
class IssueRenderingLifecycle private constructor(val issueID: String) : IssueRenderingLifecycleListener {
    /**
     * The begin and end callbacks write this flag and other threads read it, hence volatile; only
     * those two callbacks change it.
     */
    @Volatile
    var isRenderingContextActive = false
        private set

    /**
     * A call for another issue, or one with a null id, leaves the flag untouched.
     */
    override fun issueRenderingContextDidBeginForIssue(issueID: String?) {
        if (issueID == this.issueID) isRenderingContextActive = true
    }

    override fun issueRenderingContextDidEndForIssue(issueID: String?) {
        if (issueID == this.issueID) isRenderingContextActive = false
    }

    /** The page as an image of its size times scale. */
    fun renderPage(page: Page, scale: Float): Bitmap {
        // Example: a 595 by 842 page at scale 2.0 gives 1190 by 1684. Coercing to at least 1 stops
        // a zero or tiny scale from reaching createBitmap with a zero size, which it rejects.
        val width = (page.width * scale).toInt().coerceAtLeast(1)
        val height = (page.height * scale).toInt().coerceAtLeast(1)
        // At four bytes per pixel, the 1190 by 1684 image above takes about 8 MB.
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
    }

    companion object {
        @JvmStatic
        fun create(issueID: String): IssueRenderingLifecycle? = IssueRenderingLifecycle(issueID)

        /** The stand-in has no native code to load. */
        @JvmStatic
        fun loadNativeLibraries() {
        }
    }
}
