/*
 * Returns the first group whose name matches, so later groups with a duplicate name are never
 * found. A null name finds a group whose name is null.
 */
package fi.selbenix.maggio.library.model

/**
 * Looks up the app config's tab groups by name.
 */
class TabGroupConfigProvider(private val tabGroups: Array<TabGroupConfig>) {
    fun getGroupConfig(name: String?): TabGroupConfig? = tabGroups.firstOrNull { it.name == name }
}
