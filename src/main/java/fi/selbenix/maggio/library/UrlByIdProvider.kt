/*
 * Maps a tab identifier to the first matching tab's news feed URL, or null when nothing matches.
 */
package fi.selbenix.maggio.library

import fi.selbenix.maggio.library.model.TabConfiguration

class UrlByIdProvider(private val tabConfigs: Array<TabConfiguration>?) : (String) -> String? {
    override fun invoke(id: String): String? {
        return tabConfigs?.find { it.identifier == id }?.newsFeedConfig?.url
    }
}
