/*
 * Three process-wide ProviderSingleWrapper slots. Java reaches each one as a static field and
 * through a static getter that returns that same instance, so every caller shares one slot per
 * value.
 */
package fi.selbenix.maggio.library

import fi.selbenix.common.Optional
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.maggio.library.localnews.LocalNewsFeedIdListManager
import fi.selbenix.maggio.library.model.TabGroupConfigProvider
import fi.selbenix.maggio.library.news.NewsLinkTapHandler

/**
 * Values that screens wait for until the launch has made them: the local news feed choice, the
 * tab groups of the app config and the article link handler.
 */
object Provider {
    @JvmField
    val localNewsFeedIdListManager = ProviderSingleWrapper<LocalNewsFeedIdListManager>()

    @JvmField
    val tabGroupConfigProvider = ProviderSingleWrapper<TabGroupConfigProvider>()

    /**
     * The slot holds an Optional, so the launch can deliver the absence of a handler as a value.
     */
    @JvmField
    val linkTapHandler = ProviderSingleWrapper<Optional<NewsLinkTapHandler?>>()

    @JvmStatic
    fun getLocalNewsFeedIdListManager() = localNewsFeedIdListManager

    @JvmStatic
    fun getTabGroupConfigProvider() = tabGroupConfigProvider

    @JvmStatic
    fun getLinkTapHandler() = linkTapHandler
}
