/*
 * Maps a tab identifier to its news feed's merge configuration, giving null when the tabs are
 * null, no tab matches, or it has no feed config.
 */
package fi.selbenix.maggio.library

import fi.selbenix.maggio.library.model.TabConfiguration
import fi.selbenix.maggio.library.news.configuration.NewsFeedMergeConfiguration

class MergeConfigByIdProvider(private val tabConfigs: Array<TabConfiguration>?) : (String) -> NewsFeedMergeConfiguration? {
    override fun invoke(id: String): NewsFeedMergeConfiguration? {
        return tabConfigs?.find { it.identifier == id }?.newsFeedConfig?.mergeConfig
    }
}
