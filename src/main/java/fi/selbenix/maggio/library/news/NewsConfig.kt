/*
 * Bundles the news module's settings into one immutable value; every field except the default
 * offline download mode may be null.
 */
package fi.selbenix.maggio.library.news

import fi.selbenix.maggio.library.news.model.NewsOfflineDownloadMode

data class NewsConfig(val remoteArticlesConfig: RemoteArticlesConfig?,
                      val defaultOfflineDownloadMode: NewsOfflineDownloadMode,
                      val universalLinkParserJs: String?,
                      val feedFilterFunctionJs: String?,
                      val accessEntitlements: List<String>?)
