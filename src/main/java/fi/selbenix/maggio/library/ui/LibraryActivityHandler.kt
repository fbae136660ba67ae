/*
 * Forwards open-issue messages to LibraryActivity on the looper of the creating thread.
 */
package fi.selbenix.maggio.library.ui

import android.os.Handler
import android.os.Looper
import android.os.Message
import fi.selbenix.editions.internal.catalog.CatalogEntry
import java.lang.ref.WeakReference

/**
 * Looper.myLooper()!! throws if the handler is built on a thread without a looper.
 */
internal class LibraryActivityHandler(activity: LibraryActivity) :
    Handler(Looper.myLooper()!!) {

    /**
     * The reference is weak so queued messages don't keep the activity alive. Once it is gone,
     * messages are dropped.
     */
    private val mActivity: WeakReference<LibraryActivity>

    override fun handleMessage(msg: Message) {
        if (msg.what == LibraryActivityMessages.MSG_OPEN_ISSUE.value) {
            // obj must be a CatalogEntry for MSG_OPEN_ISSUE. Other message codes are ignored.
            val entry = msg.obj as CatalogEntry
            val activity = mActivity.get()
            activity?.openIssue(entry)
        }
    }

    init {
        mActivity = WeakReference(activity)
    }
}
