package fi.selbenix.maggio.reader.rendering

import android.os.Handler
import android.os.HandlerThread
import android.os.Process
import fi.selbenix.common.Assertions
import fi.selbenix.common.Log
import fi.selbenix.common.Orientation
import fi.selbenix.common.utils.AndroidVersionUtils
import java.lang.ref.WeakReference
import kotlin.math.abs

/**
 * The rules engine is responsible for deciding in which order pages will be retrieved and rendered
 * based on a set of internal rules.
 */
open class RuleEngine {

    private val mRenderingLifecycleListeners = mutableListOf<WeakReference<IssueRenderingLifecycleListener>>()
    private val mOperationPriorityQueues = hashMapOf<String?, MutableList<Operation>>()
    private var mIssueIDPriorityList = linkedSetOf<String?>()
    private val mDownloadingIssues = mutableListOf<String?>()
    private val mIssuesWithMandatoryPagesProcessed = mutableListOf<String?>()
    private val mExecutingOperations = mutableListOf<Operation>()
    private val mInternalQueue: Handler
    private val mOperationsBackgroundQueue: Handler
    private val mMainThreadHandler: Handler
    private val mMaxConcurrentOperations: Int
    private var mCurrentOrientation: Orientation? = null
    private var mVisiblePages: IntArray? = null
    private var mCurrentlyReadingIssueID: String? = null
    private var mViewMode: ViewMode?

    enum class ViewMode {
        UNKNOWN,
        PAGES,
        PAGES_ZOOMED,
        TOC_GRID,
    }

    constructor() {
        // Two threads: the internal one owns all queue and issue state, and the operations one
        // runs the work. A long operation therefore never delays bookkeeping. Every field except
        // the listener list is meant to be touched only on the internal thread.
        val internalHandlerThread = HandlerThread("$this.internal")
        internalHandlerThread.start()
        mInternalQueue = Handler(internalHandlerThread.looper)
        val operationsHandlerThread = HandlerThread("$this.operations")
        operationsHandlerThread.start()
        mOperationsBackgroundQueue = Handler(operationsHandlerThread.looper)
        mMainThreadHandler = AndroidVersionUtils.mainLooperHandler()
        mMaxConcurrentOperations = 1
        mViewMode = ViewMode.UNKNOWN
        // setThreadPriority applies to the calling thread, so each priority is set from inside the
        // thread it targets.
        mInternalQueue.post {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
        }
        mOperationsBackgroundQueue.post {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
        }
    }

    /**
     * Add an [Operation] that will be placed in the queue and executed in order based on the
     * internal priority rules.
     *
     * @param operation The operation to be added to the queue.
     */
    fun addOperation(operation: Operation) {
        mInternalQueue.post {

            // Synchronized internally on mInternalQueue.
            addOperationInternal(operation)
        }
    }

    /**
     * Add an IssueRenderingLifecycleListener to be notified about lifecycle events.
     *
     * @param listener A non-null instance of IssueRenderingLifecycleListener.
     */
    fun addRenderingLifecycleListener(listener: IssueRenderingLifecycleListener) {
        Assertions.assertMainThread()
        mRenderingLifecycleListeners.add(WeakReference(listener))
    }

    /**
     * Tell the rule engine that retrieval of the sources required to display pages in the context
     * of the given issue ID began.
     *
     * @param issueID The ID of the issue.
     */
    fun downloadBegan(issueID: String?) {
        mInternalQueue.post {
            Log.info("issueID '$issueID'.")
            // Removing first keeps the list free of duplicates, and moves a restarted download to
            // the end.
            mDownloadingIssues.remove(issueID)
            mDownloadingIssues.add(issueID)

            // Internally synchronized on mInternalQueue.
            reprioritizeIssues()
        }
    }

    /**
     * Tell the rule engine that retrieval of the sources required to display pages in the context
     * of the given issue ID ended.
     *
     * @param issueID The ID of the issue.
     */
    fun downloadDidEnd(issueID: String?) {
        mInternalQueue.post {
            Log.info("issueID '$issueID'.")
            mDownloadingIssues.remove(issueID)

            // Only if the issue isn't currently being read.
            if (mCurrentlyReadingIssueID == null || mCurrentlyReadingIssueID != issueID) {
                removeIssue(issueID)
            }

            // Internally synchronized on mInternalQueue.
            reprioritizeIssues()
            startNextOperation()
        }
    }

    /**
     * Tell the rule engine that the mandatory pages of the given issue ID have been processed.
     *
     * @param issueID The ID of the issue being processed.
     */
    fun mandatoryPagesProcessed(issueID: String?) {
        mInternalQueue.post {
            Log.info("issueID '$issueID'.")
            mIssuesWithMandatoryPagesProcessed.add(issueID)

            // Internally synchronized on mInternalQueue.
            reprioritizeIssues()
        }
    }

    /**
     * Tell the rule engine that processing/preparation of the ERs for the given issue ID began.
     * The rule engine is responsible for notifying lifecycle listeners in the correct order.
     *
     * @param issueID The ID of the issue to notify listeners about.
     */
    fun processingBegan(issueID: String?) {
        // Posted because listener notification must run on the main thread.
        mMainThreadHandler.post { notifyLifecycleListenersRenderingContextDidBeginForIssue(issueID) }
    }

    /**
     * Removes a previously added IssueRenderingLifecycleListener from the ruler engine.
     *
     * @param listener The instance of IssueRenderingLifecycleListener added through
     * [addRenderingLifecycleListener] that needs to be removed.
     */
    fun removeRenderingLifecycleListener(listener: IssueRenderingLifecycleListener) {
        Assertions.assertMainThread()
        // Listeners are matched by identity, not equals.
        mRenderingLifecycleListeners.firstOrNull { it.get() === listener }?.let {
            it.clear()
            mRenderingLifecycleListeners.remove(it)
        }
    }

    /**
     * Sets the current orientation being rendered. The rules engine may use this information to
     * optimize the priority of pending operations.
     *
     * @param orientation The current orientation being rendered.
     */
    fun setCurrentOrientation(orientation: Orientation?) {
        mInternalQueue.post {
            Log.info("orientation '$orientation'.")
            if (mCurrentOrientation != orientation) {
                mCurrentOrientation = orientation

                // Internally synchronized on mInternalQueue.
                reprioritizeOperationsForCurrentlyReadingIssue()
            }
        }
    }

    /**
     * Tell the rule engine that the page corresponding to the given issue ID is currently being
     * rendered. EditionRenderer instances for issues currently are being downloaded (e.g.
     * matching entries in mDownloadingIssues) are not removed from mOperationPriorityQueues.
     *
     * @param issueID The ID of the issue currently being rendered.
     */
    fun setCurrentlyReadingIssue(issueID: String?) {
        mInternalQueue.post {
            Log.info("issueID '$issueID'.")
            if (issueID != null) {
                // The reading issue counts as having its mandatory pages processed. Once it is no
                // longer read, reprioritizeIssues places it with the fully processed downloads.
                mIssuesWithMandatoryPagesProcessed.add(issueID)

                if (mOperationPriorityQueues[issueID] == null) {
                    // Make sure the entry exists even if no operations have been added yet.
                    mOperationPriorityQueues[issueID] = mutableListOf()
                }
            } else {
                val previousIssueID = mCurrentlyReadingIssueID
                // The previous issue keeps its queue while it is still downloading; downloadDidEnd
                // removes it later.
                if (previousIssueID != null && !mDownloadingIssues.contains(previousIssueID)) {
                    removeIssue(previousIssueID)
                }
            }
            mCurrentlyReadingIssueID = issueID

            // Internally synchronized on mInternalQueue.
            reprioritizeIssues()
            reprioritizeOperationsForCurrentlyReadingIssue()
            startNextOperation()
        }
    }

    /**
     * Sets the view mode that is currently being presented to the user. The rule engine uses it
     * to prioritize operations related to the page views.
     *
     * @param mode The view mode to use.
     */
    fun setViewMode(mode: ViewMode?) {
        mViewMode = mode
    }

    /**
     * Tell the rule engine that the given page indices are currently being rendered. Operations
     * with indices that are not currently being rendered will be de-prioritized.
     *
     * @param visiblePages An array with the indices of the pages that are currently being rendered.
     */
    fun setVisiblePages(visiblePages: IntArray) {
        // The array is copied before posting, so the caller may reuse or change it afterwards.
        val indices = visiblePages.clone()
        mInternalQueue.post {
            // Visible pages only affect the reading issue's queue, so one must be set first.
            Assertions.assertTrue(mCurrentlyReadingIssueID != null)
            val logMessage = StringBuilder("[ ")
            for (i in indices.indices) {
                if (i > 0) {
                    logMessage.append(", ")
                }
                logMessage.append("").append(indices[i])
            }
            logMessage.append(" ]")
            Log.info("setVisiblePages '$logMessage'.")
            mVisiblePages = indices

            // Internally synchronized on mInternalQueue.
            reprioritizeOperationsForCurrentlyReadingIssue()
        }
    }

    // Helpers

    private fun addOperationInternal(operation: Operation) {
        Assertions.assertTrue(Thread.currentThread() == mInternalQueue.looper.thread)
        val operationIssueID = operation.issueID
        // A null issue ID is a valid key, so operations without an issue get their own queue.
        var operations = mOperationPriorityQueues[operationIssueID]
        if (operations == null) {
            operations = mutableListOf()
            mOperationPriorityQueues[operationIssueID] = operations
        }
        operations.add(operation)
        // Operations of the reading issue are ordered around the visible pages; any other issue's
        // are ordered by page index.
        if (operationIssueID == mCurrentlyReadingIssueID) {
            // Internally synchronized on mInternalQueue.
            reprioritizeOperationsForCurrentlyReadingIssue()
        } else {
            // Internally synchronized on mInternalQueue.
            reprioritizeOperationsForProcessingOrPreparingIssue(operationIssueID)
        }
        startNextOperation()
    }

    private fun notifyLifecycleListeners(addedToQueue: MutableSet<String?>,
                                         removedFromQueue: MutableSet<String?>) {
        for (issueID in removedFromQueue) {
            // "Did end" is sent before "did begin" for a single change.
            notifyLifecycleListenersRenderingContextDidEndForIssue(issueID)
        }

        for (issueID in addedToQueue) {
            notifyLifecycleListenersRenderingContextDidBeginForIssue(issueID)
        }
    }

    private fun notifyLifecycleListenersRenderingContextDidBeginForIssue(issueID: String?) {
        Assertions.assertMainThread()
        for (listener in mRenderingLifecycleListeners) {
            listener.get()
                ?.issueRenderingContextDidBeginForIssue(issueID)
        }
    }

    private fun notifyLifecycleListenersRenderingContextDidEndForIssue(issueID: String?) {
        Assertions.assertMainThread()
        for (listener in mRenderingLifecycleListeners) {
            listener.get()
                ?.issueRenderingContextDidEndForIssue(issueID)
        }
    }

    private fun removeIssue(issueID: String?) {
        // Cancel remaining tasks.
        val operations = mOperationPriorityQueues[issueID]
        if (operations != null) {
            for (operation in operations) {
                // Only operations still queued are cancelled; one already taken from the queue is
                // not reached here.
                operation.cancel()
            }
        }
        // Actually remove the entry.
        mOperationPriorityQueues.remove(issueID)
        // A later download of this issue is treated again as having unprocessed mandatory pages.
        mIssuesWithMandatoryPagesProcessed.remove(issueID)
    }

    private fun reprioritizeIssues() {
        Assertions.assertTrue(Thread.currentThread() == mInternalQueue.looper.thread)
        val newIssueIDPriorityList = linkedSetOf<String?>()
        // Current issue first.
        val currentIssueID = mCurrentlyReadingIssueID
        if (currentIssueID != null) {
            // The reading issue heads the list even when it is not downloading.
            newIssueIDPriorityList.add(currentIssueID)
        }
        // Then the downloading issues whose mandatory pages haven't been processed yet.
        for (downloadingIssueID in mDownloadingIssues) {
            if (!mIssuesWithMandatoryPagesProcessed.contains(downloadingIssueID)) {
                newIssueIDPriorityList.add(downloadingIssueID)
            }
        }
        // And finally, the rest of the issues that are currently being downloaded.
        newIssueIDPriorityList.addAll(mDownloadingIssues)

        // Figure out which issues were added.
        val addedToQueue = newIssueIDPriorityList.toMutableSet()
        // Additions and removals are set differences against the previous list, so a change of
        // order alone notifies nobody.
        addedToQueue.removeAll(mIssueIDPriorityList)

        // Figure out which issues were removed.
        val removedFromQueue = mIssueIDPriorityList.toMutableSet()
        removedFromQueue.removeAll(newIssueIDPriorityList)

        // Notify lifecycle listeners of the changes.
        if (addedToQueue.size > 0 || removedFromQueue.size > 0) {
            // Listener callbacks assert the main thread, so they are posted there. The two sets
            // are fresh copies and do not change afterwards.
            mMainThreadHandler.post { notifyLifecycleListeners(addedToQueue, removedFromQueue) }
        }

        // Finally, update mIssueIDPriorityList.
        mIssueIDPriorityList = newIssueIDPriorityList
    }

    private fun reprioritizeOperationsForCurrentlyReadingIssue() {
        Assertions.assertTrue(Thread.currentThread() == mInternalQueue.looper.thread)
        val operations = mOperationPriorityQueues[mCurrentlyReadingIssueID]
        if (operations == null || operations.size == 0) {
            return
        }
        val visiblePages = mVisiblePages ?: return
        // An empty array is rejected here. Otherwise the distance function would give
        // Int.MAX_VALUE for every page.
        if (visiblePages.isEmpty()) {
            return
        }
        // Generate a Function on demand that will help determine priority.
        val priorityFunction: Function<Int> = when (mViewMode) {
            ViewMode.TOC_GRID -> object : Function<Int>() {
                override fun function(value: Int): Int {
                    var isVisiblePage = -1
                    for (i in visiblePages.indices) {
                        if (value == visiblePages[i]) {
                            isVisiblePage = i
                            break
                        }
                    }
                    // Visible pages rank by their position in visiblePages; every other page ranks
                    // after all of them, by page index. With visible [4, 5, 6], page 5 gets 1,
                    // page 2 gets 5 and page 10 gets 13.
                    return if (isVisiblePage != -1) isVisiblePage else value + visiblePages.size
                }
            }
            else -> object : Function<Int>() {
                override fun function(value: Int): Int {
                    var distance = Int.MAX_VALUE
                    for (visiblePage in visiblePages) {
                        if (value == visiblePage) {
                            distance = 0
                            break
                        }
                        val visiblePageDistance = abs(visiblePage - value)
                        if (visiblePageDistance < distance) {
                            distance = visiblePageDistance
                        }
                    }
                    // Distance to the nearest visible page. With visible [4, 9], page 6 gets 2 and
                    // page 9 gets 0.
                    return distance
                }

            }
        }
        operations.sortWith { o1, o2 ->
            val p1IsSpread = o1.issue.usesSpreadLayout() && (o1.page.adID != null || o2.page.adID != null)
            // Prefer the current orientation if pages don't have ads.
            if (o1.orientation != o2.orientation && !p1IsSpread) {
                return@sortWith if (o1.orientation == mCurrentOrientation) -1 else 1
            }
            // In the spread layout with ads, paint the landscape version of the same page first.
            if (p1IsSpread && o1.pageIndex == o2.pageIndex) {
                if (o1.orientation == o2.orientation) return@sortWith 0
                return@sortWith if (o1.orientation == Orientation.LANDSCAPE) -1 else 1
            }

            // Sort by priority of the page index relative to the visible pages.
            val p1Priority = priorityFunction.function(o1.pageIndex)
            val p2Priority = priorityFunction.function(o2.pageIndex)
            val compare = compare(p1Priority, p2Priority)
            // In the page viewer, a page next to a visible page is not ordered by page priority
            // alone, so that both pages of a spread get loaded together.
            val forceFullSpreadPageLoad = mViewMode == ViewMode.PAGES &&
                    o1.pageIndex != o2.pageIndex &&
                    abs(p1Priority - p2Priority) == 1 &&
                    (p1Priority == 0 || p2Priority == 0)
            // In other modes, and for any other pair, page priority decides whenever it differs;
            // intraPagePriority only breaks ties.
            if (compare != 0 && (mViewMode != ViewMode.PAGES || forceFullSpreadPageLoad == false)) return@sortWith compare
            // Otherwise compare intra-page priorities.
            compare(o1.intraPagePriority, o2.intraPagePriority)
        }
    }

    private fun reprioritizeOperationsForProcessingOrPreparingIssue(issueID: String?) {
        Assertions.assertTrue(Thread.currentThread() == mInternalQueue.looper.thread)
        val operations = mOperationPriorityQueues[issueID]
        if (operations == null || operations.size == 0) {
            return
        }

        // Priority is the distance from the first page.
        val pageIndexPriority: Function<Int> = object : Function<Int>() {
            override fun function(value: Int): Int {
                // Both branches yield the page index itself, so operations are ordered from page 0
                // upward.
                return if (value == 0) 0 else abs(0 - value)
            }
        }
        operations.sortWith { o1, o2 ->
            val o1Priority = pageIndexPriority.function(o1.pageIndex)
            val o2Priority = pageIndexPriority.function(o2.pageIndex)
            compare(o1Priority, o2Priority)
        }
    }

    private fun startNextOperation() {
        Assertions.assertTrue(Thread.currentThread() == mInternalQueue.looper.thread)
        // With mMaxConcurrentOperations at 1, at most one operation is in flight at a time.
        if (mExecutingOperations.size >= mMaxConcurrentOperations) {
            return
        }
        val currentIssueID = mCurrentlyReadingIssueID
        // While an issue is being read, only its operations are started; other issues wait even if
        // its queue is empty.
        if (currentIssueID != null) {
            startNextOperationForIssue(currentIssueID)
        } else {
            for (issueID in mIssueIDPriorityList) {
                if (startNextOperationForIssue(issueID)) {
                    break
                }
            }
        }
    }

    private fun startNextOperationForIssue(issueID: String?): Boolean {
        Assertions.assertTrue(Thread.currentThread() == mInternalQueue.looper.thread)
        val operations = mOperationPriorityQueues[issueID]
        if (operations == null || operations.size == 0) {
            return false
        }
        // tryStartingNextOperation returns false only after dropping a cancelled operation, and
        // true once the list is empty. So this loop skips cancelled entries and always ends.
        while (true) {
            val startedSuccessfully = tryStartingNextOperation(issueID)
            if (startedSuccessfully) {
                return true
            }
        }
    }

    private fun startOperation(operation: Operation) {
        mOperationsBackgroundQueue.post {
            try {
                // An operation cancelled after it left the queue but before its turn on the
                // background thread is skipped here.
                if (!operation.isCancelled) {
                    operation.run()
                }
            } catch (e: Exception) {
                Log.error("Operation failed", e)
            }
            // Cleanup is posted back so mExecutingOperations is only changed on the internal
            // thread. It runs even when the operation threw or was skipped, so the slot is always
            // freed.
            mInternalQueue.post {
                mExecutingOperations.remove(operation)
                startNextOperation()
            }
        }
    }

    private fun tryStartingNextOperation(issueID: String?): Boolean {
        Assertions.assertTrue(Thread.currentThread() == mInternalQueue.looper.thread)
        val operations = mOperationPriorityQueues[issueID]
        if (operations == null || operations.size == 0) {
            // True here ends the retry loop in startNextOperationForIssue once only cancelled
            // entries were left.
            return true
        }
        val operation = operations[0]
        // The head is removed before the cancel check, so cancelled operations are discarded
        // rather than retried.
        operations.removeAt(0)
        if (operation.isCancelled) {
            return false
        }
        mExecutingOperations.add(operation)
        // if there are no more operations for the given issueID, remove the issueID from
        // mOperationPriorityQueues.
        if (operations.size == 0) {
            // The empty entry is dropped, and addOperationInternal recreates it on the next add
            // for this issue.
            mOperationPriorityQueues.remove(issueID)
        }
        startOperation(operation)
        return true
    }

    abstract class Function<T> {
        abstract fun function(value: T): T
    }

    companion object {

        private fun compare(i1: Int, i2: Int): Int {
            return i1 - i2
        }
    }
}
