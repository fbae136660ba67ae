/*
 * Routes a launching intent's notification payload to the right handler by assembling openers and
 * passing them to ActivityIntentProcessor. Each checkIntent call builds fresh openers: an article
 * opener only when a push news provider is present, an issue bookmark opener only when the app
 * config enables Maggio, and URL and tab openers unconditionally.
 */
package fi.selbenix.maggio.library.notifications

import android.app.Activity
import android.content.Intent
import fi.selbenix.editions.internal.catalog.CatalogEntry
import fi.selbenix.editions.internal.entitlements.IssueAccessInformationProvider
import fi.selbenix.editions.internal.util.LocaleContext
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.io.model.AppConfig
import fi.selbenix.maggio.library.news.NewsAccess
import fi.selbenix.maggio.library.news.NewsArticleOpener
import fi.selbenix.maggio.library.news.PushNewsArticleProvider
import fi.selbenix.maggio.library.news.remote.NewsRemoteArticlePresenter
import fi.selbenix.maggio.library.ui.SignInCallbacks

internal class IntentChecker(
    private val activity: Activity,
    private val newsArticleProvider: PushNewsArticleProvider?,
    private val userProfile: UserProfile,
    private val localeContext: LocaleContext,
    private val notificationManager: NotificationsManager?,
    private val appConfig: AppConfig?,
    private val openIssue: (CatalogEntry, Int) -> Unit,
    private val displayIssue: (CatalogEntry) -> Unit,
    private val showTab: (String) -> Unit,
    private val issueAccessInformationProvider: IssueAccessInformationProvider,
    private val remoteArticlesPresenter: NewsRemoteArticlePresenter?,
) {
    fun checkIntent(intent: Intent) {
        // The activity is cast to SignInCallbacks, so a host activity that doesn't implement it
        // throws ClassCastException here, but only when a news provider exists.
        val articleOpener = newsArticleProvider?.let {
            IntentArticleOpener(activity, NewsArticleOpener(
                newsArticleProvider = newsArticleProvider,
                userProfile = userProfile,
                localeContext = localeContext,
                signInCallbacks = activity as SignInCallbacks,
                activity = activity,
                remoteArticlesPresenter = remoteArticlesPresenter,
                newsAccessProvider = { feedClientConfiguration ->
                    NewsAccess(
                        feedClientConfiguration?.freeFullArticleAccess ?: false,
                        appConfig?.allAccessEntitlementProductTags,
                        issueAccessInformationProvider,
                        feedClientConfiguration?.accessEntitlementsList,
                    )
                },
            ))
        }

        // takeIf yields null when isMaggioEnabled is false, and a null appConfig likewise leaves
        // issueOpener null.
        val issueOpener = appConfig?.takeIf { it.isMaggioEnabled }?.let {
            IntentIssueBookmarkOpener(activity, openIssue, displayIssue)
        }

        ActivityIntentProcessor(
            notificationManager, articleOpener, issueOpener, IntentUrlOpener(activity), IntentTabOpener(showTab)
        ).checkForNotificationData(intent)
    }
}
