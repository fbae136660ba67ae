/*
 * Decides whether a news article may be read by combining article free flags, entitlements from
 * IssueAccessInformationProvider and a free-article allowance kept by NewsPaywallMeter.
 * accessStateForArticle applies these checks in a fixed order, and requestMeteredAccessToArticle
 * spends one free article when that state allows it. Listeners are held as weak references, either
 * per article uuid or for overall paywall state. Entitlement updates from the provider, meter
 * period changes, metered consumption and the debug reset all push notifications to those
 * listeners so views can recompute access.
 */
package fi.selbenix.maggio.library.paywall

import fi.selbenix.common.Log
import fi.selbenix.editions.internal.entitlements.IssueAccess
import fi.selbenix.editions.internal.entitlements.IssueAccessInformationProvider
import fi.selbenix.maggio.library.news.NewsArticle
import fi.selbenix.maggio.library.news.NewsArticle.MeteredPaywallAccess.FREE
import fi.selbenix.maggio.library.news.NewsArticle.MeteredPaywallAccess.METERED
import fi.selbenix.maggio.library.news.NewsArticle.MeteredPaywallAccess.NO_ACCESS
import java.lang.ref.WeakReference
import java.util.UUID

class NewsPaywall(
    private val meter: NewsPaywallMeter,
    private val accessInformationProvider: IssueAccessInformationProvider,
    private val newsGlobalAccessEntitlements: List<String>?,
) : IssueAccessInformationProvider.Listener {

    /**
     * Weak references mean registering does not keep a listener alive; entries whose listener was
     * collected stay in the sets and are skipped by the null-safe get() when notifying.
     */
    private val articleListeners =
        mutableMapOf<UUID, MutableSet<WeakReference<NewsPaywallArticleAccessStateListener>>>()
    private val stateListeners = mutableSetOf<WeakReference<NewsPaywallStateListener>>()

    val remainingFreeArticlesStateText: String?
        get() = meter.remainingFreeArticlesStateText

    val getAccessText: String?
        get() = meter.getAccessText

    fun accessHtmlContextStateForArticle(article: NewsArticle?): String {
        // A null article returns "unknown" straight away; for a non-null article the token follows
        // the state, and both metered states give "metered".
        return when (accessStateForArticle(article ?: return "unknown")) {
            NewsArticleAccessState.UNKNOWN ->
                "unknown"

            NewsArticleAccessState.NO_ACCESS,
            NewsArticleAccessState.NEEDS_PREMIUM_ACCESS,
            ->
                "no_access"

            NewsArticleAccessState.CAN_BE_ACCESSED_VIA_METERED_PAYWALL,
            NewsArticleAccessState.METERED_PAYWALL_FULL,
            ->
                "metered"

            NewsArticleAccessState.HAS_ACCESS ->
                "access"
        }
    }

    /**
     * Order decides the result: an article marked NO_ACCESS still gets HAS_ACCESS when the user
     * holds a matching article or global entitlement, because those checks run before the
     * premium-only rule. This method never returns UNKNOWN.
     */
    fun accessStateForArticle(article: NewsArticle): NewsArticleAccessState {
        if (article.newsFeedAccessConfig?.freeFullArticleAccess == true ||
            article.meteredPaywallAccess == FREE
        ) {
            return NewsArticleAccessState.HAS_ACCESS
        }
        if (hasAccessThroughEntitlements(
                article = article,
            ) == NewsArticleAccessState.HAS_ACCESS
        ) {
            return NewsArticleAccessState.HAS_ACCESS
        }
        if (hasAccessToEverything() == IssueAccess.HAS_ACCESS) {
            return NewsArticleAccessState.HAS_ACCESS
        }
        if (article.meteredPaywallAccess == NO_ACCESS) {
            return NewsArticleAccessState.NEEDS_PREMIUM_ACCESS
        }
        return accessStateWithMeteredPaywall(article = article)
    }

    /**
     * The meter's record of this article is checked first, so an article already opened stays
     * readable after the allowance is full. For example, with every free article used, a
     * previously opened article gives HAS_ACCESS while any other METERED article gives
     * METERED_PAYWALL_FULL.
     */
    private fun accessStateWithMeteredPaywall(article: NewsArticle): NewsArticleAccessState =
        when {
            meter.hasAccessTo(article.uuid()) ->
                NewsArticleAccessState.HAS_ACCESS

            meter.areAllFreeArticlesUsed ->
                NewsArticleAccessState.METERED_PAYWALL_FULL

            else -> when (article.meteredPaywallAccess) {
                FREE ->
                    NewsArticleAccessState.HAS_ACCESS

                NO_ACCESS ->
                    NewsArticleAccessState.NO_ACCESS

                METERED ->
                    NewsArticleAccessState.CAN_BE_ACCESSED_VIA_METERED_PAYWALL
            }
        }

    /**
     * Only the CAN_BE_ACCESSED_VIA_METERED_PAYWALL state spends a free article; every other state
     * leaves the meter untouched and sends no notification.
     */
    fun requestMeteredAccessToArticle(article: NewsArticle) {
        when (accessStateForArticle(article)) {
            NewsArticleAccessState.HAS_ACCESS,
            NewsArticleAccessState.NO_ACCESS,
            NewsArticleAccessState.METERED_PAYWALL_FULL,
            NewsArticleAccessState.NEEDS_PREMIUM_ACCESS,
            NewsArticleAccessState.UNKNOWN,
            -> Unit
            NewsArticleAccessState.CAN_BE_ACCESSED_VIA_METERED_PAYWALL -> {
                if (meter.areAllFreeArticlesUsed) {
                    Log.debug("Trying to get request access for article when metered paywall is full: $article")
                    return
                }
                meter.useFreeArticle(articleUuid = article.uuid())
                // If this use fills the meter, every tracked article may turn
                // METERED_PAYWALL_FULL, so all article listeners are told; otherwise only this
                // article's state changed.
                if (meter.areAllFreeArticlesUsed) {
                    notifyAllListenersOfChangedArticleStates()
                } else {
                    notifyDidChangeAccessState(uuid = article.uuid())
                }
                notifyAllStateListenersDidChangeState()
            }
        }
    }

    /**
     * Returns HAS_ACCESS at the first entitlement the provider grants, checking the article's own
     * list before the global list; null lists count as empty, and no match gives NO_ACCESS.
     */
    fun hasAccessThroughEntitlements(article: NewsArticle): NewsArticleAccessState {
        val iterableNewsFeedEntitlements: Iterable<String> =
            article.newsFeedAccessConfig?.accessEntitlements ?: listOf()
        iterableNewsFeedEntitlements.forEach { entitlement ->
            if (accessInformationProvider.accessToProduct(entitlement) == IssueAccess.HAS_ACCESS) {
                return NewsArticleAccessState.HAS_ACCESS
            }
        }
        val iterableNewsGlobalAccessEntitlements: Iterable<String> =
            newsGlobalAccessEntitlements ?: listOf()
        iterableNewsGlobalAccessEntitlements.forEach { entitlement ->
            if (accessInformationProvider.accessToProduct(entitlement) == IssueAccess.HAS_ACCESS) {
                return NewsArticleAccessState.HAS_ACCESS
            }
        }
        return NewsArticleAccessState.NO_ACCESS
    }

    fun hasAccessToEverything(): IssueAccess =
        accessInformationProvider.accessToEverything()

    fun paymeterConsumedByArticle(article: NewsArticle) =
        meter.hasAccessTo(article.uuid())

    fun addArticleListener(
        listener: NewsPaywallArticleAccessStateListener,
        article: UUID,
    ) {
        // An article can have several listeners; because WeakReference compares by identity,
        // adding the same listener twice stores two entries and it is notified twice.
        articleListeners
            .getOrPut(article) { mutableSetOf() }
            .add(WeakReference(listener))
    }

    fun addStateListener(listener: NewsPaywallStateListener) {
        stateListeners.add(WeakReference(listener))
    }

    val numberOfFreeArticlesForPeriod: Int
        get() = meter.freeArticlesPerPeriod

    val numberOfUsedFreeArticles: Int
        get() = meter.numberOfUsedFreeArticles()

    val numberOfRemainingFreeArticles: Int
        get() = meter.numberOfRemainingFreeArticles()

    /**
     * Runs after the listener collections above are initialized, so callbacks arriving once this
     * registers itself find them ready.
     */
    init {
        accessInformationProvider.addAccessInformationUpdatesListener(this)
        meter.setPeriodChangeListener {
            notifyAllListenersOfChangedArticleStates()
            notifyAllStateListenersDidChangeState()
        }
    }

    // region IssueAccessInformationProvider.Listener
    override fun issueAccessInformationProviderDidUpdateAccessInformation(
        issueAccessInformationProvider: IssueAccessInformationProvider,
    ) {
        notifyAllListenersOfChangedArticleStates()
        notifyAllStateListenersDidChangeState()
    }

    /**
     * A failed update changes no state, so listeners are not notified.
     */
    override fun issueAccessInformationUpdateDidFailWithError(
        issueAccessInformationProvider: IssueAccessInformationProvider,
        e: Exception,
    ) = Unit
    // endregion

    private fun notifyAllListenersOfChangedArticleStates() {
        // Only articles with at least one registered listener are reached.
        articleListeners.keys.forEach { articleUuid ->
            notifyDidChangeAccessState(articleUuid)
        }
    }

    private fun notifyAllStateListenersDidChangeState() =
        stateListeners.forEach {
            it.get()?.newsPaywallDidChangeState(this)
        }

    private fun notifyDidChangeAccessState(uuid: UUID) {
        articleListeners[uuid]?.forEach {
            it.get()?.newsPaywallDidChangeAccessState(this, uuid)
        }
    }

    /**
     * After the debug reset, notifies every article and state listener, as a period change does.
     */
    fun debug_resetMeter() {
        meter.debug_resetMeter()
        notifyAllListenersOfChangedArticleStates()
        notifyAllStateListenersDidChangeState()
    }
}
