/*
 * Decides whether the user may read full news articles. Access is granted by a free-access flag or
 * by one of three checks on the optional entitlements provider: access to everything, access to
 * any listed product entitlement, or access to any latest issue whose product tag is in the
 * all-access list. The list of those issues comes from LatestIssuesLoader. Its listener stores the
 * filtered list and fires a one-shot callback set by refresh(completion). Until a load completes,
 * the issue check is false.
 */
package fi.selbenix.maggio.library.news

import fi.selbenix.editions.internal.catalog.CatalogEntry
import fi.selbenix.editions.internal.entitlements.IssueAccess
import fi.selbenix.editions.internal.entitlements.IssueAccessInformationProvider
import fi.selbenix.maggio.library.loader.LatestIssuesLoader

class NewsAccess(
    private val freeFullArticleAccess: Boolean,
    private val allAccessEntitlementProductTags: Array<String>?,
    private val entitlementsProvider: IssueAccessInformationProvider? = null,
    val accessEntitlements: List<String>?,
) {

    private var refreshCompletionCallback: (() -> Unit)? = null

    private var allAccessEntitlementIssues: List<CatalogEntry>? = null

    private val latestIssuesLoader = LatestIssuesLoader(null, null).also {
        it.setListener { _, content ->
            if (allAccessEntitlementProductTags != null) {
                // When no all-access tags are configured, the list stays null and the issue check
                // can never grant access.
                allAccessEntitlementIssues = content.filter { entry ->
                    allAccessEntitlementProductTags.contains(entry.productTag)
                }
            }
            refreshCompletionCallback?.invoke()
            // Clearing makes the callback run once. A second refresh(completion) before the load
            // finishes replaces the first callback, which then never runs. A plain refresh()
            // leaves a pending callback in place.
            refreshCompletionCallback = null
        }
    }

    fun refresh() {
        latestIssuesLoader.refresh()
    }

    fun refresh(completion: () -> Unit) {
        refreshCompletionCallback = completion
        latestIssuesLoader.refresh()
    }

    val userHasAccessToFullArticles: Boolean get() {
        // Every entitlement is checked, not just up to the first match
        var hasProductAccess = false
        accessEntitlements?.forEach { entitlement ->
            if (entitlementsProvider?.accessToProduct(entitlement) == IssueAccess.HAS_ACCESS) {
                hasProductAccess = true
            }
        }

        // Without a provider, every provider comparison is null against HAS_ACCESS and fails, so
        // only freeFullArticleAccess can grant access.
        return freeFullArticleAccess
                || (entitlementsProvider?.accessToEverything() == IssueAccess.HAS_ACCESS)
                || hasProductAccess
                || allAccessEntitlementIssues?.any { entry ->
                        entitlementsProvider?.accessToIssue(entry) == IssueAccess.HAS_ACCESS
        } == true
    }

}
