/*
 * Tracks one article page view at a time and writes it as an analytics event that carries how long
 * the view lasted. Each navigation runs on a CPU executor. It first flushes the previous pending
 * event with its elapsed seconds, then either stores a new pending event with its start time or,
 * for an overlay, writes a display event straight away. Closing flushes the last pending event on
 * the caller's thread. The two fields are touched only inside the two synchronized methods.
 */
package fi.selbenix.maggio.library.news.analytics

import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.analytics.Event
import fi.selbenix.maggio.library.event.Gesture
import fi.selbenix.maggio.library.event.LibraryAnalytics
import fi.selbenix.maggio.library.news.NewsArticle
import fi.selbenix.maggio.library.news.analytics.PageViewEventListener.PageViewEventNavigationSource
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

class PageViewAnalyticsEventWriter : PageViewEventListener {
    private var pendingPageViewEvent: Event? = null
    private var pendingPageViewEventStartTime: Long = 0
    private val backgroundExecutor: Executor = ExecutorPool.cpuExecutor

    @Synchronized
    private fun addEvent(
        article: NewsArticle,
        source: PageViewEventNavigationSource,
        gesture: Gesture,
        section: String,
        paymeterRemainingCount: Int,
        paymeterConsumedCount: Int,
        freeArticlesForPeriod: Int,
        paymeterConsumed: Boolean,
    ) {
        // nanoTime is monotonic, so the later subtraction is unaffected by wall-clock changes; a
        // start time of 0 doubles as the "nothing pending" marker checked in sendPendingEvent.
        pendingPageViewEventStartTime = System.nanoTime()
        pendingPageViewEvent =
            libraryEventWithArticleParameters(
                Event.create("Article: page view")
                    .withAttribute("Gesture", gesture.value)
                    .withAttribute("NavigationSource", source.toString().lowercase())
                    .withAttribute("Section", section)
                    .withAttribute("PaymeterRemainingCount", paymeterRemainingCount)
                    .withAttribute("PaymeterConsumedCount", paymeterConsumedCount)
                    .withAttribute("FreeArticlesForPeriod", freeArticlesForPeriod)
                    .withAttribute("PaymeterConsumed", paymeterConsumed),
                article,
            )
    }

    @Synchronized
    private fun sendPendingEvent() {
        val pendingEvent = pendingPageViewEvent ?: return
        if (pendingPageViewEventStartTime == 0L) {
            return
        }

        val currentTime = System.nanoTime()
        // The duration is truncated to whole seconds, so a 2.9e9 ns gap is recorded as 2.
        val elapsedTime = TimeUnit.NANOSECONDS.toSeconds(currentTime - pendingPageViewEventStartTime)
        LibraryAnalytics.write(pendingEvent.withAttribute("PageViewDuration", elapsedTime))

        // Clearing both fields makes a second flush, such as onClose after the last navigation,
        // write nothing.
        pendingPageViewEvent = null
        pendingPageViewEventStartTime = 0
    }

    override fun onClose() {
        sendPendingEvent()
    }

    override fun onNavigatedToPage(
        article: NewsArticle,
        navigationSource: PageViewEventNavigationSource,
        gesture: Gesture,
        section: String,
        paymeterRemainingCount: Int,
        paymeterConsumedCount: Int,
        freeArticlesForPeriod: Int,
        paymeterConsumed: Boolean,
    ) {
        // Flushing before adding ends the previous view's duration at the moment the next page is
        // reached.
        backgroundExecutor.execute {
            sendPendingEvent()
            addEvent(
                article,
                navigationSource,
                gesture,
                section,
                paymeterRemainingCount,
                paymeterConsumedCount,
                freeArticlesForPeriod,
                paymeterConsumed,
            )
        }
    }

    override fun onNavigatedToPageWithOverlay(article: NewsArticle) {
        backgroundExecutor.execute {
            // The overlay page ends the previous view but leaves no pending view of its own, so
            // time spent on it is not reported as a page view.
            sendPendingEvent()
            val displayEvent = Event.create("Paymeter overlay: Display")
            LibraryAnalytics.write(libraryEventWithArticleParameters(displayEvent, article))
        }
    }
}
