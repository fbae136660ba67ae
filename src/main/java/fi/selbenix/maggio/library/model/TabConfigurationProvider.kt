/*
 * Keeps a listener supplied with the tab configurations for a fixed list of ids. At construction
 * it registers with the user profile for config changes and runs one update at once. Each update
 * looks the ids up in the profile's current tabs, stores the result and passes it on.
 */
package fi.selbenix.maggio.library.model

import fi.selbenix.maggio.library.UserProfile

/**
 * Hands the listener the configurations of the given tab ids, in the ids' order, now and after
 * every app config update.
 */
class TabConfigurationProvider(
    private val userProfile: UserProfile,
    private val listener: UpdateListener,
    private val tabIds: List<String>,
) : UserProfile.AppConfigListener {
    interface UpdateListener {
        fun onTabConfigurationUpdated(tabConfigurations: Array<TabConfiguration>)
    }

    /** The configurations last handed to the listener. */
    var tabConfigurations: Array<TabConfiguration> = emptyArray()
        private set

    /**
     * The listener is called from inside this constructor, so it must be ready before this object
     * is built.
     */
    init {
        userProfile.addAppConfigListener(this)
        onAppConfigUpdated()
    }

    override fun onAppConfigUpdated() {
        // If no tab configurations are loaded yet, nothing is stored or sent, and the previous
        // array stays.
        val configurations = userProfile.tabConfigurations ?: return
        // The parser keeps no entry for the special pages (bookmarks, downloads, settings), only their
        // pinning, so their ids stand for themselves.
        val tabs = tabIds.mapNotNull { id ->
            configurations.firstOrNull { it.identifier == id }
                ?: if (id in listOf("_bookmarks_", "_downloads_", "_settings_")) TabConfiguration().apply { identifier = id } else null
        }
        // Ids that match no tab and are not special are dropped, so the array can be shorter than
        // tabIds. For example, ids [news, _settings_, gone] give two entries.
        tabConfigurations = tabs.toTypedArray()
        listener.onTabConfigurationUpdated(tabConfigurations)
    }
}
