/*
 * Creates NewsArticleOpener instances for one activity and registers a link-tap handler in the
 * global Provider when constructed. The entitlements provider and the push article provider are
 * created once per controller and shared by every opener it builds; the article provider is fed
 * the profile's filtered tab configurations, or an empty array when there are none. Openers
 * require the profile's app config, so without one the factory returns null and the registered
 * handler is empty.
 */
package fi.selbenix.maggio.library.news

import android.app.Activity
import fi.selbenix.common.Optional
import fi.selbenix.editions.internal.util.LocaleContextHolder
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.entitlements.MultiEntitlementsProvider
import fi.selbenix.maggio.library.entitlements.MultiEntitlementsProviderHolder
import fi.selbenix.maggio.library.news.configuration.NewsFeedClientConfiguration
import fi.selbenix.maggio.library.news.remote.NewsRemoteArticlePresenter
import fi.selbenix.maggio.library.ui.SignInCallbacks

class NewsArticleOpenerController(private val activity: Activity,
                                  private val signInCallbacks: SignInCallbacks,
                                  private val articlesLinkIdExtractorJs: String?,
                                  private val userProfile: UserProfile) : NewsArticleOpenerFactory {

    private val issueAccessProvider: MultiEntitlementsProvider = MultiEntitlementsProviderHolder.getMultiEntitlementsProvider()
    private val pushNewsArticleProvider = PushNewsArticleProvider(userProfile.tabConfigurationsFilteredWithTabGroups ?: emptyArray())

    /**
     * Property initializers above run before this block, so the providers newArticleOpener uses
     * already exist here.
     */
    init {
        var linkTapHandler: NewsLinkTapHandler? = null
        val newsArticleOpener = newArticleOpener()

        // A handler is built only when both the extractor script and an opener are available;
        // otherwise an Optional holding null is still set, so Provider always receives a value
        // from this controller.
        if (articlesLinkIdExtractorJs != null && newsArticleOpener != null) {
            linkTapHandler = NewsLinkTapHandler(newsArticleOpener, articlesLinkIdExtractorJs)
        }

        Provider.getLinkTapHandler().set(Optional(linkTapHandler))
    }

    override fun newArticleOpener(): NewsArticleOpener? {
        if (userProfile.appConfig == null) {
            return null
        }

        // The remote presenter exists only when the app config has a remote articles config;
        // otherwise openers fall back to local articles only.
        val removeArticlesPresenter = userProfile.appConfig?.newsConfig?.remoteArticlesConfig?.let {
            NewsRemoteArticlePresenter(it)
        }

        // The access rule gives free full access when the configuration is null or its
        // freeFullArticleAccess is true. A configuration with false is gated by its
        // accessEntitlementsList and the app's all-access product tags (an empty array when
        // missing).
        return NewsArticleOpener(newsArticleProvider = pushNewsArticleProvider,
                                 userProfile = userProfile,
                                 localeContext = LocaleContextHolder.getLocaleContext(),
                                 signInCallbacks = signInCallbacks,
                                 activity = activity,
                                 remoteArticlesPresenter = removeArticlesPresenter,
                                 newsAccessProvider = { configuration: NewsFeedClientConfiguration? ->
                                     NewsAccess(freeFullArticleAccess = configuration?.freeFullArticleAccess == true || configuration == null,
                                                allAccessEntitlementProductTags = userProfile.appConfig?.allAccessEntitlementProductTags ?: emptyArray(),
                                                entitlementsProvider = issueAccessProvider,
                                                accessEntitlements = configuration?.accessEntitlementsList)
                                 })
    }

}
