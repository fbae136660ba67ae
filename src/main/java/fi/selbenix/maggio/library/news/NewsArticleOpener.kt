/*
 * Opens news articles, either from a publisher item id looked up in locally held push-news data or
 * from a search result. openArticleId finds the article asynchronously and builds a NewsAccess
 * from the returned feed configuration through the injected factory function. It then refreshes
 * that access, and only inside the refresh callback does it choose a path: a remote presentation
 * when nothing was found locally, the native article activity when both article and configuration
 * exist, or otherwise a warning. The optional completion reports whether an article screen was
 * started.
 */
package fi.selbenix.maggio.library.news

import android.app.Activity
import fi.selbenix.common.Log
import fi.selbenix.editions.internal.util.LocaleContext
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.news.analytics.PageViewEventListener.PageViewEventNavigationSource
import fi.selbenix.maggio.library.news.configuration.NewsFeedClientConfiguration
import fi.selbenix.maggio.library.news.remote.NewsRemoteArticlePresenter
import fi.selbenix.maggio.library.paywall.NewsPaywall
import fi.selbenix.maggio.library.paywall.NewsPaywallHolder
import fi.selbenix.maggio.library.ui.SignInCallbacks

class NewsArticleOpener(private val newsArticleProvider: PushNewsArticleProvider,
                        internal val userProfile: UserProfile,
                        internal val localeContext: LocaleContext,
                        internal val signInCallbacks: SignInCallbacks,
                        internal val activity: Activity,
                        internal val remoteArticlesPresenter: NewsRemoteArticlePresenter?,
                        private val newsAccessProvider: (NewsFeedClientConfiguration?) -> NewsAccess) {

    /**
     * Fetched once per opener from the shared holder and handed to every article activity this
     * opener starts.
     */
    private val paywall: NewsPaywall = NewsPaywallHolder.getPaywall()

    fun openArticleId(id: String,
                      groupId: String?,
                      navigationSource: PageViewEventNavigationSource,
                      forceSingleArticle: Boolean,
                      updateFrontTab: Boolean,
                      completion: ((Boolean) -> Unit)?) {
        // The lookup is callback-based and may yield a null article and/or a null configuration;
        // all work below runs inside the callback, so this method returns before any article is
        // shown.
        newsArticleProvider.findArticleForPublisherItemId(id) { article, configuration ->
            val access = newsAccessProvider.invoke(configuration)
            // The branches run only after refresh calls back, so the access object and its
            // entitlements handed on below are used after their refresh.
            access.refresh {
                // Articles not found locally are presented as remote articles when possible
                if (article == null && remoteArticlesPresenter != null) {
                    // The caller's completion is passed straight through, so on this path the
                    // presenter decides when and with what result it is called.
                    remoteArticlesPresenter.presentArticleWidthId(articleId = id,
                                                                  activity = activity,
                                                                  navigationSource = navigationSource,
                                                                  updateFrontTab = updateFrontTab,
                                                                  userProfile = userProfile,
                                                                  accessEntitlements = access.accessEntitlements,
                                                                  completion = completion)
                } else if (article != null && configuration != null) {
                    // This path needs both the article and its configuration; an article found
                    // without a configuration falls through to the warning branch.
                    // forceSingleArticle is passed on as disableSwipe.
                    val didOpenArticle = NewsArticleActivity.startActivity(
                            activity = activity,
                            newsAccess = access,
                            userProfile = userProfile,
                            newsArticlesDisplayConfiguration = configuration.articlesDisplayConfiguration,
                            globalAdSlotIdentifier = configuration.adSlotIdentifier,
                            localeContext = localeContext,
                            signInCallbacks = signInCallbacks,
                            navigationSource = navigationSource,
                            article = article,
                            paywall = paywall,
                            groupId = groupId,
                            disableSwipe = forceSingleArticle,
                            updateFrontTab = updateFrontTab)
                    // Forwards the activity start result; since completion is optional, a null
                    // callback means the result is simply dropped.
                    if (didOpenArticle) {
                        completion?.invoke(true)
                    } else {
                        completion?.invoke(false)
                    }
                } else {
                    // Completion is not invoked here, for example when the article is missing and
                    // no remote presenter is configured, so a caller waiting on the callback gets
                    // no answer.
                    Log.warn("Did not get required information for showing article.")
                }
            }
        }
    }

    /**
     * Search results carry their own article object: contentless ones are presented remotely by
     * their publisher analytics id, others open directly. Both paths use SECTION_FRONT, no
     * front-tab update and no access entitlements.
     */
    fun openSearchResultArticle(article: NewsArticle, completion: (Boolean) -> Unit) {
        if (article.isContentless()) {
            // With no remote presenter this safe call does nothing and completion is never called.
            remoteArticlesPresenter?.presentArticleWidthId(articleId = article.publisherAnalyticsId().orEmpty(),
                                                           activity = activity,
                                                           navigationSource = PageViewEventNavigationSource.SECTION_FRONT,
                                                           updateFrontTab = false,
                                                           userProfile = userProfile,
                                                           accessEntitlements = null,
                                                           completion = completion)
        } else {
            // The display configuration comes from the remote presenter's config and is null when
            // no presenter exists.
            val didOpenArticle = NewsArticleActivity.startActivityForRemoteArticle(
                    activity = activity,
                    article = article,
                    newsArticlesDisplayConfiguration = remoteArticlesPresenter?.config?.singleArticleDisplayConfiguration,
                    navigationSource = PageViewEventNavigationSource.SECTION_FRONT,
                    updateFrontTab = false,
                    userProfile = userProfile,
                    accessEntitlements = null)
            completion.invoke(didOpenArticle)
        }
    }

    companion object {
        /**
         * Process-wide mutable factory; it stays null until some other code assigns it.
         */
        var factory: NewsArticleOpenerFactory? = null
    }
}
