/*
 * A process-wide forwarder: each call goes to whichever helper was assigned last; showView with
 * none set logs a warning and drops the view, and removeView with none set does nothing.
 */
package fi.selbenix.common.privacypolicy

import android.view.View
import fi.selbenix.common.Log

/**
 * Stands for the current activity's presentation helper, so a CMP created before any activity
 * exists can still show its views once one has set itself here.
 */
object CmpPresentationHelperHolder : CmpPresentationHelper {
    var presentationHelper: CmpPresentationHelper? = null

    override fun showView(view: View) {
        presentationHelper?.showView(view) ?: Log.warn("No CMP presentation helper set, view not shown")
    }

    override fun removeView(view: View) {
        presentationHelper?.removeView(view)
    }
}
