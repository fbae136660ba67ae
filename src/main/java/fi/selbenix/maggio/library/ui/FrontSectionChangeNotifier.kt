/*
 * Tracks the selected ViewPager page and passes each selection to registered listeners held by
 * weak references, so registering a listener does not keep it alive. Listeners are compared by
 * identity and duplicates are ignored. References whose listeners have been collected stay in the
 * list and are skipped.
 */
package fi.selbenix.maggio.library.ui

import androidx.viewpager.widget.ViewPager
import java.lang.ref.WeakReference

/** [ViewPager.SimpleOnPageChangeListener] that hands out events with weak references. */
public class FrontSectionChangeNotifier : ViewPager.SimpleOnPageChangeListener() {
    public interface FrontSectionChangeNotifierListener {
        public fun onPageSelected(index: Int)
    }

    public val listeners: MutableList<WeakReference<FrontSectionChangeNotifierListener>> = mutableListOf()
    public var currentPage: Int = 0

    public fun addListener(listener: FrontSectionChangeNotifierListener) {
        if (listeners.firstOrNull { it.get() === listener } != null) {
            return
        }
        listeners.add(WeakReference(listener))
    }

    public fun removeListener(listener: FrontSectionChangeNotifierListener) {
        listeners.firstOrNull { it.get() === listener }?.let { listeners.remove(it) }
    }

    public override fun onPageSelected(position: Int) {
        // currentPage is set before the listeners run, so they can read the new value.
        currentPage = position
        listeners.forEach {
            it.get()?.onPageSelected(position)
        }
    }
}
