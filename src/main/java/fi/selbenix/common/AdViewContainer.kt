/*
 * Wraps one provider ad view, which may be null, with the load, visibility and dispose calls its
 * host passes on to it.
 */
package fi.selbenix.common

import android.view.View

/**
 * One ad from an ad provider. load and preload call back once the view is ready to be shown.
 */
interface AdViewContainer {
    fun getView(): View?
    fun preload(onReady: () -> Unit)
    fun load(onReady: () -> Unit)
    fun didAppear()
    fun didDisappear()
    fun dispose()
}
