package fi.selbenix.maggio.library.news.remote

import android.app.Activity
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.news.NewsArticleActivity
import fi.selbenix.maggio.library.news.NewsArticlesTracker
import fi.selbenix.maggio.library.news.RemoteArticlesConfig
import fi.selbenix.maggio.library.news.analytics.PageViewEventListener
import fi.selbenix.maggio.library.util.PromiseDownloaderHolder
import nl.komponents.kovenant.ui.failUi
import nl.komponents.kovenant.ui.successUi

/**
 * A presenter for downloading, parsing, and viewing a remote news article.
 */
class NewsRemoteArticlePresenter(
    val config: RemoteArticlesConfig,
) {
    private val articlesTracker = NewsArticlesTracker.configuredInstance

    /**
     * Downloads, parses, and presents a remote news article given its article ID.
     *
     * @param articleId The ID of the article to download, parse, and present.
     * @param activity The activity that will present the article
     * @param completion Will be called with "true" if the article was successfully presented or "false" if the article failed to download or parse.
     */
    fun presentArticleWidthId(
        articleId: String,
        activity: Activity,
        navigationSource: PageViewEventListener.PageViewEventNavigationSource,
        updateFrontTab: Boolean,
        userProfile: UserProfile,
        accessEntitlements: List<String>?,
        completion: ((success: Boolean) -> Unit)?,
    ) {
        // A new downloader is built on every call, so the current download base URL from the
        // config is used each time.
        val articleDownloader = NewsArticleDownloader(config.remoteArticlesDownloadBaseUrl, PromiseDownloaderHolder.promiseDownloader())
        // successUi and failUi run their callbacks on the UI thread, which is where the activity
        // is started and where completion is called.
        articleDownloader.downloadArticle(articleId) successUi { article ->
            articlesTracker?.latestRemoteArticleDownloaded = article
            NewsArticleActivity.startActivityForRemoteArticle(activity,
                                                              article,
                                                              config.singleArticleDisplayConfiguration,
                                                              navigationSource,
                                                              updateFrontTab,
                                                              userProfile,
                                                              accessEntitlements)
            // This reports true once the activity start has been requested, not once the article
            // is on screen.
            completion?.invoke(true)
        } failUi {
            // Download, URL and parse failures all report false, and the exception itself is
            // dropped.
            completion?.invoke(false)
        }
    }
}
