/*
 * Keeps an in-memory copy of the issues AllIssuesLoader parses, sorted newest first, and answers
 * every lookup from it without copying. updateIssues swaps in a new list only when the load
 * succeeds and then notifies listeners; a failed load keeps the previous list and isLoaded, and
 * only the callback hears of it. An empty list, which the loader gives when no file exists, still
 * counts as loaded.
 */
package fi.selbenix.editions.internal.catalog

import fi.selbenix.common.Assertions
import fi.selbenix.editions.internal.io.AllIssuesLoader
import java.util.UUID

/**
 * The issues of the issues list on disk, newest first. [updateIssues] reloads them; listeners are
 * told on the main thread.
 */
class IssueCatalog(private val loader: AllIssuesLoader) {
    interface Listener {
        fun onCatalogUpdated()
        fun onIssuesInformationUpdated()
    }

    /** Told whether the issues file could be read and parsed. */
    fun interface UpdateCallback {
        fun onIssuesUpdated(success: Boolean)
    }

    private val listeners = mutableListOf<Listener>()
    private var issues: List<MaggioIssue> = emptyList()

    var isLoaded = false
        private set

    fun addListener(listener: Listener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    fun updateIssues(callback: UpdateCallback?) {
        loader.load { loaded ->
            if (loaded != null) {
                // Descending by date with undated issues last and equal dates in file order;
                // latestIssueForProductTag relies on this, taking the first match as the newest.
                issues = loaded.sortedByDescending { it.publishDate }
                isLoaded = true
                // Iterates a copy, so a listener may add or remove listeners during its call.
                listeners.toList().forEach { it.onCatalogUpdated() }
            }
            callback?.onIssuesUpdated(loaded != null)
        }
    }

    /** For a change in an issue's state (downloaded or deleted) rather than in the list. */
    fun notifyIssuesInformationUpdated() {
        Assertions.assertMainThread()
        listeners.toList().forEach { it.onIssuesInformationUpdated() }
    }

    fun allIssues(): List<MaggioIssue> = issues

    fun issue(uuid: UUID): MaggioIssue? = issues.firstOrNull { it.uuid == uuid }

    fun allProductTags(): List<String> = issues.map { it.productTag }.distinct()

    fun latestIssueForProductTag(productTag: String): MaggioIssue? = issues.firstOrNull { it.productTag == productTag }

    fun issuesForProductTag(productTag: String): List<MaggioIssue> = issues.filter { it.productTag == productTag }
}
