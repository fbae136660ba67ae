/*
 * Implemented by whatever can attach a view above the app's content and detach it again.
 */
package fi.selbenix.common.privacypolicy

import android.view.View

/**
 * Lets an external consent management platform put its own view over the app and take it away.
 */
interface CmpPresentationHelper {
    fun showView(view: View)
    fun removeView(view: View)
}
