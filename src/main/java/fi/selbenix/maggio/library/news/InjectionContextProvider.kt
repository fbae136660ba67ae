/*
 * Holds one map for the whole process, shared by the purchase flow and the server threads.
 */
package fi.selbenix.maggio.library.news

import fi.selbenix.maggio.library.paywall.PurchaseFlowViewPresenter.InjectionContext
import java.util.concurrent.ConcurrentHashMap

/**
 * Injection contexts by guid: the purchase flow registers them, and the article HTTP server reads
 * them on its own threads when serving mraid.js for "injectionContext-<guid>" pages.
 */
object InjectionContextProvider {
    /**
     * A ConcurrentHashMap, so server threads can read while the purchase flow writes.
     */
    private val contexts = ConcurrentHashMap<String, InjectionContext>()

    /**
     * Returns the live map itself; callers add and remove entries on it directly.
     */
    @JvmStatic
    fun getContexts(): MutableMap<String, InjectionContext> = contexts
}
