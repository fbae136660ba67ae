/*
 * Maps a news feed URL to the first matching tab's identifier, or null when the tabs are null or
 * none match.
 */
package fi.selbenix.maggio.library

import fi.selbenix.maggio.library.model.TabConfiguration

class IdByUrlProvider(private val tabConfigs: Array<TabConfiguration>?) : (String) -> String? {
    override fun invoke(url: String): String? {
        return tabConfigs?.find { it.newsFeedConfig?.url == url }?.identifier
    }
}
